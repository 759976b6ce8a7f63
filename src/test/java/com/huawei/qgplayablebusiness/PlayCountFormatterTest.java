/*
 * Checks the locale-dependent play-count text from PlayCountFormatter. English groups counts by
 * thousands and millions, Chinese by ten thousands and hundred millions, and a count of zero gives
 * an empty string.
 */
package com.huawei.qgplayablebusiness;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlayCountFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void englishUsesThousandsAndMillions() {
        assertEquals("", PlayCountFormatter.formatCount(context, 0));
        assertEquals("999 plays", PlayCountFormatter.formatCount(context, 999));
        assertEquals("1.0K plays", PlayCountFormatter.formatCount(context, 1000));
        // 999960 is still reported in the thousands unit even though it rounds up to 1000K; the
        // million unit is only used from 1000000, as the next line shows.
        assertEquals("1000K plays", PlayCountFormatter.formatCount(context, 999960));
        assertEquals("1M plays", PlayCountFormatter.formatCount(context, 1000000));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseUsesTenThousandsAndHundredMillions() {
        assertEquals("9999次游玩", PlayCountFormatter.formatCount(context, 9999));
        assertEquals("1.5万次游玩", PlayCountFormatter.formatCount(context, 15000));
        assertEquals("3亿次游玩", PlayCountFormatter.formatCount(context, 300000000));
    }
}
