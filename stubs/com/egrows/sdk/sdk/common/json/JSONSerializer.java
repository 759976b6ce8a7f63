// Stand-in for the common library's JSON serialiser (com.egrows.sdk, not served), over org.json.
package com.egrows.sdk.sdk.common.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Writes maps, collections, strings, numbers, booleans and the fields of plain objects as JSON text.
 */
public class JSONSerializer {

    public static String Serialize(Object object) {
        try {
            return String.valueOf(toJson(object));
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot serialise " + object, e);
        }
    }

    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return json;
        }
        for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    json.put(field.getName(), toJson(field.get(value)));
                }
            }
        }
        return json;
    }
}
