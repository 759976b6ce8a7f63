// Stand-in for the HMS network kit's Response (com.huawei.hms:network-embedded, not served).
package com.huawei.hms.network.httpclient;

/**
 * An HTTP response: status code and body.
 *
 * @param <T> body type
 */
public class Response<T> {
    private final int code;

    private final T body;

    Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public boolean isOK() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public T getBody() {
        return body;
    }
}
