package com.ss.android.download.api.config;

import com.ss.android.download.api.DownloadBuilder;

/**
 * Interface representing a factory that can create a DownloadBuilder object based on a given URL.
 * The factory can also check whether a given URL is supported by the factory.
 */
public interface DownloaderFactory {
    /**
     * Returns whether the provided URL is supported by the factory.
     *
     * @param url The URL to be validated.
     * @return Returns true if the URL is supported by the factory, false otherwise.
     */
    boolean isSupported(String url);

    /**
     * Creates a DownloadBuilder object for the provided URL.
     *
     * @param url The URL for which the DownloadBuilder will be created.
     * @return Returns a DownloadBuilder object for the provided URL.
     */
    DownloadBuilder create(String url);
}
