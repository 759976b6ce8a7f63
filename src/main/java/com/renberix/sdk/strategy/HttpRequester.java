/*
 * Posts a body to a URL on a new thread named tobid_http. The listener then hears success or a
 * VolleyError on that same worker thread, not on the caller's thread.
 */
package com.renberix.sdk.strategy;

import com.egrows.sdk.volley.HttpClient;
import com.egrows.sdk.volley.VolleyError;

/**
 * 向 SDK 服务器发送 JSON POST（展示、奖励校验），在工作线程上执行并回调结果
 */
public class HttpRequester {

    public interface ResponseListener {
        void onSuccess();

        void onError(VolleyError error);
    }

    public static void post(final String url, final String body, final ResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute blocks only this worker thread, and any exception other than
                    // VolleyError reaches neither callback.
                    HttpClient.execute(url, body);
                    listener.onSuccess();
                } catch (VolleyError e) {
                    listener.onError(e);
                }
            }
        }, "tobid_http").start();
    }
}
