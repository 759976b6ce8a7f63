/*
 * Collects one analytics point as string fields plus an optional options map; commit, which does
 * nothing while logging is off, writes it as one JSON line to the debug log under the tag "point".
 */
package com.renberix.sdk.point;

import com.renberix.sdk.base.TBVivaLogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个打点事件：字段与附加 options，commit 时写入日志
 */
public abstract class PointEntity {
    private final Map<String, String> fields = new LinkedHashMap<>();
    /**
     * Kept by reference, not copied, so changes the caller makes before commit are included.
     */
    private Map<String, String> options;

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setLoad_id(String load_id) {
        put("load_id", load_id);
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    /**
     * Sends the point: there is no analytics server, so it is logged.
     */
    public void commit() {
        if (!TBVivaLogUtil.isEnableLog) return;
        Map<String, Object> point = new HashMap<String, Object>(fields);
        if (options != null) {
            // Nested as one JSON object under "options", which replaces any field stored under
            // that key.
            point.put("options", new JSONObject(options));
        }
        TBVivaLogUtil.d("point", new JSONObject(point).toString());
    }
}
