package com.ss.android.download.api.config;

import com.ss.android.download.api.model.DownloadEvent;

/**
 * Listener interface for download events.
 */
public interface DownloadEventListener {
    /**
     * Called when the download starts.
     *
     * @param event The download event at the start.
     */
    void onDownloadStart(DownloadEvent event);

    /**
     * Called when the download is updated.
     *
     * @param event The download update event.
     */
    void onDownloadUpdate(DownloadEvent event);
}
