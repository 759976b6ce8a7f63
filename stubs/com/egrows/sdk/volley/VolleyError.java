// Stand-in for the volley-like HTTP library's error (com.egrows.sdk.volley, not served).
package com.egrows.sdk.volley;

/**
 * A failed HTTP request: the response when the server answered, else null.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse networkResponse, String message, Throwable cause) {
        super(message, cause);
        this.networkResponse = networkResponse;
    }
}
