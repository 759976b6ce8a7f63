// Stand-in for the HMS network kit's Submit (com.huawei.hms:network-embedded, not served): one OkHttp call.
package com.huawei.hms.network.httpclient;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;

/**
 * A prepared request; {@link #enqueue} sends it and calls back on the callback executor.
 *
 * @param <T> body type ({@link ResponseBody})
 */
public class Submit<T> {
    private final Call call;

    private final Executor callbackExecutor;

    public Submit(Call call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    @SuppressWarnings("unchecked")
    public void enqueue(Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                callbackExecutor.execute(() -> callback.onFailure(Submit.this, e));
            }

            @Override
            public void onResponse(Call done, okhttp3.Response response) {
                Response<T> result;
                try (okhttp3.Response closing = response) {
                    result = new Response<>(closing.code(), (T) new ResponseBody(closing.body().bytes()));
                } catch (IOException e) {
                    onFailure(done, e);
                    return;
                }
                callbackExecutor.execute(() -> callback.onResponse(Submit.this, result));
            }
        });
    }
}
