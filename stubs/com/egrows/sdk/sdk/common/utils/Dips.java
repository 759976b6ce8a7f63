// Stand-in for the common library's dip conversion (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.common.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class Dips {

    public static int dipsToIntPixels(float dips, Context context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
