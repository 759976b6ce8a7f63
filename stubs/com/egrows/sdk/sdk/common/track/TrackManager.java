// Stand-in for the common library's tracking sender (com.egrows.sdk, not served): a plain HTTP GET.
package com.egrows.sdk.sdk.common.track;

import com.egrows.sdk.volley.HttpClient;
import com.egrows.sdk.volley.NetworkResponse;
import com.egrows.sdk.volley.VolleyError;

/**
 * Sends tracking URLs with a GET, retrying as many times as the tracker asks.
 */
public class TrackManager {

    public interface Listener {
        void onSuccess(AdTracker tracker, NetworkResponse response);

        void onErrorResponse(AdTracker tracker, VolleyError error);
    }

    /**
     * @param replaceMacro replace the macro keys in the tracker's URL first
     * @param async send on a worker thread instead of the calling one
     */
    public static void sendTracking(final AdTracker tracker, final BaseMacroCommon macroCommon, boolean replaceMacro,
                                    boolean async, final Listener listener) {
        final String url = replaceMacro ? macroCommon.replace(tracker.getUrl()) : tracker.getUrl();
        Runnable send = new Runnable() {
            @Override
            public void run() {
                VolleyError error = null;
                for (int attempt = 0; attempt <= tracker.getRetryNum(); attempt++) {
                    try {
                        NetworkResponse response = HttpClient.execute(url, null);
                        listener.onSuccess(tracker, response);
                        return;
                    } catch (VolleyError e) {
                        error = e;
                    }
                }
                listener.onErrorResponse(tracker, error);
            }
        };
        if (async) {
            new Thread(send, "tracking").start();
        } else {
            send.run();
        }
    }
}
