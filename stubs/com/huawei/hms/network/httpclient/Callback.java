// Stand-in for the HMS network kit's request callback (com.huawei.hms:network-embedded, not served).
package com.huawei.hms.network.httpclient;

/**
 * Outcome of {@link Submit#enqueue}, delivered on the rest client's callback executor.
 *
 * @param <T> body type
 */
public abstract class Callback<T> {
    public abstract void onResponse(Submit<T> submit, Response<T> response);

    public abstract void onFailure(Submit<T> submit, Throwable throwable);
}
