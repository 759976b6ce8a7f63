package com.ss.android.download.api;

import com.ss.android.download.api.config.ByteTransformer;
import com.ss.android.download.api.config.Condition;
import com.ss.android.download.api.config.DownloadDialogFactory;
import com.ss.android.download.api.config.DownloadEventListener;
import com.ss.android.download.api.config.HttpRequester;
import com.ss.android.download.api.config.JsonProvider;
import com.ss.android.download.api.config.PermissionHandler;
import com.ss.android.download.api.model.DownloadRequest;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

/**
 * Builder interface for configuring download options and initiating the download process.
 *
 * Each 'with' method returns the builder instance itself, allowing for method chaining.
 * The 'start' method initiates the download process with the configured options.
 */
public interface DownloadBuilder {
    /**
     * Adds an HTTP requester to the download options.
     *
     * @param requester The HttpRequester instance to use.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withHttpRequester(HttpRequester requester);

    /**
     * Adds a ByteTransformer to the download options.
     *
     * @param transformer The ByteTransformer instance to use for transforming bytes.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withByteTransformer(ByteTransformer transformer);

    /**
     * Adds a DownloadEventListener to the download options.
     *
     * @param listener The DownloadEventListener instance to notify of download events.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withEventListener(DownloadEventListener listener);

    /**
     * Adds a DownloadDialogFactory to the download options.
     *
     * @param factory The DownloadDialogFactory instance to use for showing dialogs.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withDialogFactory(DownloadDialogFactory factory);

    /**
     * Adds a Condition to the download options.
     *
     * @param condition The Condition instance to use.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withCondition(Condition condition);

    /**
     * Adds a JsonProvider to the download options.
     *
     * @param provider The JsonProvider instance to use for providing JSON data.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withJsonProvider(JsonProvider provider);

    /**
     * Adds a PermissionHandler to the download options.
     *
     * @param handler The PermissionHandler instance to use for checking and requesting permissions.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withPermissionHandler(PermissionHandler handler);

    /**
     * Sets the download request.
     *
     * @param request The DownloadRequest instance.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withRequest(DownloadRequest request);

    /**
     * Adds a DownloaderBuilder to the download options.
     *
     * @param builder The DownloaderBuilder instance to use for building the downloader.
     * @return The DownloadBuilder instance for chaining.
     */
    DownloadBuilder withDownloaderBuilder(DownloaderBuilder builder);

    /**
     * Sets the URL to download from. Returns the builder for chaining, like the other
     * with-methods.
     */
    DownloadBuilder withUrl(String url);


    /**
     * Starts the download process with the configured options.
     */
    void start();
}
