// Stand-in for the HMS network kit's HttpClient (com.huawei.hms:network-embedded, not served), built on an OkHttpClient.
package com.huawei.hms.network.httpclient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HTTP client settings; the calls run on the OkHttpClient it holds.
 */
public class HttpClient {
    private final OkHttpClient okHttpClient;

    private HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Builder with timeouts in milliseconds.
     */
    public static final class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(int timeoutMs) {
            builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder readTimeout(int timeoutMs) {
            builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder retryTimeOnConnectionFailure(int times) {
            // Keeps only whether times exceeds zero; the real builder keeps the count.
            builder.retryOnConnectionFailure(times > 0);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(builder.build());
        }
    }
}
