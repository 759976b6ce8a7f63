// Stand-in for the HMS network kit's ResponseBody (com.huawei.hms:network-embedded, not served).
package com.huawei.hms.network.httpclient;

/**
 * A response body, read in full when the response arrives.
 */
public class ResponseBody {
    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }
}
