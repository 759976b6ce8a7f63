/*
 * Sends a bid's win or lose notice to its tracking URL, tagged with the request's load id. The
 * listener only logs whether the send went through. An empty URL sends nothing.
 */
package com.renberix.sdk.strategy;

import android.text.TextUtils;

import com.egrows.sdk.sdk.common.track.AdTracker;
import com.egrows.sdk.sdk.common.track.TrackManager;
import com.egrows.sdk.volley.NetworkResponse;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.base.TBVivaLogUtil;

/**
 * 发送竞价的竞胜、竞败通知地址
 */
public class TrackingUrlSender {

    /**
     * @param event "win" or "lose"
     */
    public static void send(String url, final String event, final AdStrategy strategy, TBVivaAdRequest request) {
        // A null or empty URL returns here, so no success or failure line is logged either.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The load id ties this notice to the request that loaded the source.
        AdTracker tracker = new AdTracker(AdTracker.MessageType.TOBID_TRACKING_URL, url, event, request.getLoadId());
        // Both listener methods only write a log line, and a failed notice is not retried here.
        TrackManager.sendTracking(tracker, null, false, true, new TrackManager.Listener() {
            @Override
            public void onSuccess(AdTracker tracker, NetworkResponse response) {
                TBVivaLogUtil.d(event + " notice sent for " + strategy);
            }

            @Override
            public void onErrorResponse(AdTracker tracker, VolleyError error) {
                TBVivaLogUtil.e(event + " notice failed for " + strategy + ": " + error);
            }
        });
    }
}
