package com.ss.android.download.api.config;

import com.ss.android.download.api.model.DownloadEvent;

/**
 * Listener interface for download events.
 */
public interface DownloadEventListener {
    /**
     * Called when the download starts.
     *
     * @param status The download status at the start.
     */
    void onDownloadStart(DownloadEvent status);

    /**
     * Called when the download is updated.
     *
     * @param status The updated download status.
     */
    void onDownloadUpdate(DownloadEvent status);
}
