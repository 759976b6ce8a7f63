// Stand-in for the common library's logger (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.logger;

import android.util.Log;

/**
 * The SDK's logcat output.
 */
public class SGVivaLog {
    private static final String TAG = "SGViva";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
