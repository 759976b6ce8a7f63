package com.ss.android.download.api.util;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Parses a long value from a key in a JSON object.
     *
     * @param jsonObject The JSON object to parse from.
     * @param key The key whose value to parse.
     * @return The parsed long value, or 0 if the object is null or the value cannot be parsed as a long.
     */
    public static long optLong(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return 0;
        }
        // A missing key gives "". That value, a value like "12.5", or one past Long.MAX_VALUE all
        // fail parsing and return 0.
        String s = jsonObject.optString(key);
        long ret = 0;
        try {
            ret = Long.valueOf(s);
        } catch (NumberFormatException ignored) {
        }
        return ret;
    }

    public static boolean isPatchMime(DownloadSetting downloadSetting, String mimeType) {
        // A missing setting key counts as enabled (default 1). The MIME match is exact and
        // case-sensitive.
        return downloadSetting != null
                && downloadSetting.optInt("apk_update_handler_enable", 1) == 1
                && "application/ttpatch".equals(mimeType);
    }

    /**
     * Copies all entries of the first JSON object into the second one.
     *
     * @param from The JSON object to copy from.
     * @param into The JSON object to copy into.
     * @return The second JSON object, unchanged if either object is null.
     */
    public static JSONObject merge(JSONObject from, JSONObject into) {
        // Mutates and returns into. On duplicate keys, from's value wins. Values are shared rather
        // than deep-copied, so copy() is shallow too.
        if (from == null || into == null) {
            return into;
        }
        try {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return into;
    }

    public static JSONObject copy(JSONObject from) {
        return merge(from, new JSONObject());
    }


    /**
     * Always returns a fresh object. Null entries are skipped, and later objects win on duplicate
     * keys.
     */
    public static JSONObject mergeAll(JSONObject... objects) {
        if (objects == null || objects.length == 0) {
            return new JSONObject();
        }
        JSONObject object = new JSONObject();
        for (JSONObject temp : objects) {
            if (temp == null) {
                continue;
            }
            merge(temp, object);
        }
        return object;
    }

    /**
     * Null and empty strings are skipped. Returns "" rather than null when none qualify.
     */
    public static String firstNonEmpty(String... strings) {
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
        return "";
    }

}
