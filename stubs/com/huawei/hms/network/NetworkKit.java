// Stand-in for the HMS network kit's entry (com.huawei.hms:network-embedded, not served): requests go out over OkHttp.
package com.huawei.hms.network;

import android.content.Context;

/**
 * Network kit initialisation; the OkHttp-backed stand-in needs no set-up, so it reports success.
 */
public abstract class NetworkKit {
    public static void init(Context context, Callback callback, String options) {
        callback.onResult(true);
    }

    /**
     * Result of {@link #init}.
     */
    public abstract static class Callback {
        public abstract void onResult(boolean result);
    }
}
