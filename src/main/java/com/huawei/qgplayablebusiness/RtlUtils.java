package com.huawei.qgplayablebusiness;

import android.content.Context;

import com.huawei.hms.ads.reward.R;

/**
 * A utility class that provides RTL (Right-to-Left) layout-related methods.
 *
 * This class is to handle layout direction-related operations for localization.
 */
public final class RtlUtils {
    /**
     * Checks if the layout direction is RTL (Right-to-Left).
     *
     * This method determines whether the current layout direction is RTL based on
     * a resource value. It is useful for adapting UI components for languages
     * that are read from right to left, such as Arabic or Hebrew.
     *
     * @param context The context used to access resources and check layout direction.
     *
     * @return {@code true} if the layout is RTL, {@code false} otherwise.
     */
    public static boolean isLayoutRtl(Context context) {
        if (context == null) {
            return false;
        }

        // Direction comes from a boolean resource, so it follows the current configuration's
        // resource qualifiers rather than any view's actual layout direction.
        return context.getResources().getBoolean(R.bool.is_ldrtl);
    }
}
