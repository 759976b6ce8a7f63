/*
 * Checks JsonUtils helpers: tolerant long parsing, the patch MIME test gated by a download
 * setting, merging and copying JSON objects, and picking the first non-empty string.
 */
package com.ss.android.download.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Test
    public void optLongParsesStringsAndFallsBackToZero() throws Exception {
        // "1234567890123" is past int range, so it checks a full long parse from a string. The
        // value "x1" is not a number and yields 0, as does a null object.
        JSONObject json = new JSONObject("{\"id\":\"1234567890123\",\"bad\":\"x1\"}");
        assertEquals(1234567890123L, JsonUtils.optLong(json, "id"));
        assertEquals(0L, JsonUtils.optLong(json, "bad"));
        assertEquals(0L, JsonUtils.optLong(null, "id"));
    }

    @Test
    public void isPatchMimeNeedsTheSettingAndThePatchType() throws Exception {
        // Empty settings enable patch handling by default; "apk_update_handler_enable":0 turns it
        // off, and a null setting counts as off.
        DownloadSetting defaults = new DownloadSetting(new JSONObject());
        DownloadSetting off = new DownloadSetting(new JSONObject("{\"apk_update_handler_enable\":0}"));
        assertTrue(JsonUtils.isPatchMime(defaults, "application/ttpatch"));
        assertFalse(JsonUtils.isPatchMime(defaults, "application/vnd.android.package-archive"));
        assertFalse(JsonUtils.isPatchMime(off, "application/ttpatch"));
        assertFalse(JsonUtils.isPatchMime(null, "application/ttpatch"));
    }

    @Test
    public void mergeKeepsTheFirstObjectsValuesMergeAllTheLastOnesAndCopyCopies() throws Exception {
        JSONObject a = new JSONObject("{\"k\":1,\"a\":\"x\"}");
        JSONObject b = new JSONObject("{\"k\":2,\"b\":true}");
        // merge writes a's keys into b and returns b itself; on a clash a wins, so k stays 1. A
        // null first argument returns b unchanged.
        JSONObject merged = JsonUtils.merge(a, b);
        assertSame(b, merged);
        assertEquals(1, merged.getInt("k"));
        assertEquals("x", merged.getString("a"));
        assertTrue(merged.getBoolean("b"));
        assertSame(b, JsonUtils.merge(null, b));

        // copy gives a distinct object with the same text.
        JSONObject copy = JsonUtils.copy(a);
        assertNotSame(a, copy);
        assertEquals(a.toString(), copy.toString());

        // Null arguments are skipped and later objects win, so k goes from 1 to 3. No arguments
        // give an empty object.
        JSONObject all = JsonUtils.mergeAll(new JSONObject("{\"k\":1}"), null, new JSONObject("{\"k\":3,\"c\":4}"));
        assertEquals(3, all.getInt("k"));
        assertEquals(4, all.getInt("c"));
        assertEquals(0, JsonUtils.mergeAll().length());
    }

    @Test
    public void firstNonEmptySkipsEmptyStrings() {
        // Null and "" are both skipped; when nothing is non-empty, the result is "".
        assertEquals("b", JsonUtils.firstNonEmpty(null, "", "b", "c"));
        assertEquals("", JsonUtils.firstNonEmpty("", null));
    }
}
