/*
 * Converts density-independent pixels to whole screen pixels for the given context by delegating
 * to Dips.
 */
package com.calvimex.tobidhw.utils;

import android.content.Context;

import com.egrows.sdk.sdk.common.utils.Dips;

public class UIUtils {

    public static int dp2px(Context context, float dp) {
        return Dips.dipsToIntPixels(dp, context);
    }
}
