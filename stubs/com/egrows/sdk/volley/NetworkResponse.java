// Stand-in for the volley-like HTTP library's response (com.egrows.sdk.volley, not served).
package com.egrows.sdk.volley;

/**
 * The answer of an HTTP request: its status code.
 */
public class NetworkResponse {
    public final int statusCode;

    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
