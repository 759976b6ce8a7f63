// Stand-in for the common library's URL macros (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.common.track;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Macro keys (such as _EVENT_) and the values that replace them in a tracking URL.
 */
public class BaseMacroCommon {
    private final Map<String, String> macros = new HashMap<>();

    public void addMarcoKey(String key, String value) {
        macros.put(key, value);
    }

    /**
     * @return the URL with each macro key replaced by its URL-encoded value
     */
    public String replace(String url) {
        for (Map.Entry<String, String> macro : macros.entrySet()) {
            url = url.replace(macro.getKey(), Uri.encode(macro.getValue() == null ? "" : macro.getValue()));
        }
        return url;
    }
}
