// Stand-in for the Huawei ads SDK's entry (com.huawei.openalliance.ad.inter, not served).
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.ads.RequestOptions;

/**
 * The ads SDK's settings, and the stand-in's fill rule: a slot id containing {@link #NO_FILL_MARK}
 * has no ad, every other slot fills.
 */
public class HiAd {
    /** A slot whose id contains this has no fill. */
    private static final String NO_FILL_MARK = "nofill";
    /** The error code a load reports for a slot with no fill. */
    public static final int ERROR_NO_FILL = 204;

    private static final String TAG = "HiAd";
    private static final HiAd INSTANCE = new HiAd();

    private int logLevel = Integer.MAX_VALUE;

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    /** Whether the slot has an ad to serve. */
    public static boolean hasFill(String slotId) {
        return !slotId.contains(NO_FILL_MARK);
    }

    /** Turns the SDK's log on at the given {@link Log} level, or off. */
    public void initLog(boolean enable, int level) {
        logLevel = enable ? level : Integer.MAX_VALUE;
    }

    /** Writes an SDK event to logcat when the log is on at INFO or below. */
    public void log(String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(TAG, msg);
        }
    }

    public void enableUserInfo(boolean enable) {
        log("user info enabled: " + enable);
    }

    public void setRequestConfiguration(RequestOptions requestOptions) {
        // Only logs here; the real SDK applies these options to later ad requests.
        log("non-personalized ad: " + requestOptions.getNonPersonalizedAd());
    }
}
