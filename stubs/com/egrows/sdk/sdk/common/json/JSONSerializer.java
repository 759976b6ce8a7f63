// Stand-in for the common library's JSON serialiser (com.egrows.sdk, not served), over fastjson.
package com.egrows.sdk.sdk.common.json;

import com.alibaba.fastjson.JSON;

/**
 * Writes maps, collections and plain objects as JSON text.
 */
public class JSONSerializer {

    public static String Serialize(Object object) {
        return JSON.toJSONString(object);
    }
}
