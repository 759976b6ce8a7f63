/*
 * Turns a play count into a short localized label. Chinese and Tibetan default locales group by
 * 10,000 and 100,000,000, all others by 1,000 and 1,000,000. The scaled number is formatted with
 * Locale.ENGLISH so the decimal mark is always a dot, then passed to a plural string resource with
 * its truncated integer value as the quantity.
 */
package com.huawei.qgplayablebusiness;

import android.content.Context;

import com.huawei.hms.ads.reward.R;

import java.util.Locale;

/**
 * Formatter utility class for formatting play count.
 */
public final class PlayCountFormatter {
    /**
     * Formats an integer count into a human-readable string based on the locale and value size.
     *
     * @param context The context used to access resources.
     * @param count   The play count as an integer.
     *
     * @return A formatted string representing the play count.
     */
    public static String formatCount(Context context, int count) {
        // Zero and negative counts produce an empty label rather than a resource string.
        if (count <= 0) {
            return "";
        }

        String playCountStr = "";
        float playNum = count;
        if ("zh".equals(Locale.getDefault().getLanguage())
           || "bo".equals(Locale.getDefault().getLanguage())) {
            if (playNum >= 100000000) {
                playNum = playNum / 100000000f;
                String playNumString = String.format(Locale.ENGLISH, "%.0f", playNum);
                playCountStr = context.getResources()
                        .getQuantityString(R.plurals.platform_count_million_string, (int) playNum, playNumString);
            } else if (playNum >= 10000) {
                playNum = playNum / 10000f;
                String playNumString;
                // Values that would print as 100.0 with one decimal are printed without one:
                // 999,960 / 10,000 = 99.996 gives "100", while 123,456 gives 12.3456 and "12.3".
                if (playNum >= 99.95f) {
                    playNumString = String.format(Locale.ENGLISH, "%.0f", playNum);
                } else {
                    playNumString = String.format(Locale.ENGLISH, "%.1f", playNum);
                }
                playCountStr = context.getResources()
                        .getQuantityString(R.plurals.platform_count_thousand_string, (int) playNum, playNumString);
            } else {
                playCountStr = context.getResources()
                        .getQuantityString(R.plurals.platform_count_string, count, String.valueOf(count));
            }
        } else {
            if (playNum >= 1000000) {
                playNum = playNum / 1000000f;
                // No decimals at this scale: 2,400,000 becomes 2.4 and prints "2", with quantity
                // 2.
                String playNumString = String.format(Locale.ENGLISH, "%.0f", playNum);
                playCountStr = context.getResources()
                        .getQuantityString(R.plurals.platform_count_million_string, (int) playNum, playNumString);
            } else if (playNum >= 1000) {
                playNum = playNum / 1000f;
                String playNumString;
                // Same cut as the grouped branch above: 999,960 gives 999.96 and prints "1000"
                // instead of "1000.0".
                if (playNum >= 999.95f) {
                    playNumString = String.format(Locale.ENGLISH, "%.0f", playNum);
                } else {
                    playNumString = String.format(Locale.ENGLISH, "%.1f", playNum);
                }
                playCountStr = context.getResources()
                        .getQuantityString(R.plurals.platform_count_thousand_string, (int) playNum, playNumString);
            } else {
                playCountStr = context.getResources()
                        .getQuantityString(R.plurals.platform_count_string, count, String.valueOf(count));
            }
        }
        return playCountStr;
    }
}
