package com.ss.android.download.api.config;

import java.util.Map;

/**
 * Interface representing an HTTP requester.
 */
public interface HttpRequester {

    /**
     * Sends a request to the specified URL with the given body and header map.
     *
     * @param url       The URL to send the request to.
     * @param jsonBody  The body of the request.
     * @param headerMap A map containing headers to send with the request.
     * @param callback  A callback to be notified of the result of the request.
     */
    void post(String url, String jsonBody, Map<String, Object> headerMap, ResultCallback callback);

    /**
     * Uploads a byte array to the specified URL.
     *
     * @param url         The URL to upload the byte array to.
     * @param bytes       The byte array to upload.
     * @param contentType The content type of the byte array.
     * @param key         An integer value passed with the request.
     * @param callback    A callback to be notified of the result of the request.
     */
    void upload(String url, byte[] bytes, String contentType, int key, ResultCallback callback);
}
