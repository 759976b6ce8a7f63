/*
 * Encodes a price string as URL-safe Base64 for use in bid notice URLs.
 */
package com.renberix.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 竞价通知地址中的价格编码
 */
public class EncodeUtil {

    /**
     * @return the price as URL-safe Base64
     */
    public static String getEncodePrice(String price) {
        // The flags drop line breaks and trailing padding so the result goes into a URL as it is,
        // and a null price throws.
        return Base64.encodeToString(price.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
