// Stand-in for the volley-like HTTP library's network layer (com.egrows.sdk.volley, not served).
package com.egrows.sdk.volley;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs one plain HTTP request on the calling thread.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * @param body sent as JSON when not null (a POST), else the request is a GET
     * @return the response when the status is 2xx
     * @throws VolleyError when the request fails or the status is not 2xx
     */
    public static NetworkResponse execute(String url, String body) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            NetworkResponse response = new NetworkResponse(connection.getResponseCode());
            if (response.statusCode / 100 != 2) {
                throw new VolleyError(response, "HTTP " + response.statusCode + " for " + url, null);
            }
            return response;
        } catch (IOException e) {
            throw new VolleyError(null, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
