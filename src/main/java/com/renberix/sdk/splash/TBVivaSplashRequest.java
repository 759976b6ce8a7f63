/*
 * A splash request: the base request tagged with ad type 2, plus typed getters that read three
 * keys from the options map.
 */
package com.renberix.sdk.splash;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/**
 * 开屏广告请求；options 里可带 "app_title"、"app_desc"（开屏底部的应用标题与描述）和 "disable_auto_hide"
 */
public class TBVivaSplashRequest extends TBVivaAdRequest {

    public TBVivaSplashRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
        adType = 2;
    }

    public String getAppTitle() {
        // A missing key gives null, and a non-String value makes the cast throw
        // ClassCastException.
        return (String) getOptions().get("app_title");
    }

    public String getAppDesc() {
        return (String) getOptions().get("app_desc");
    }

    public boolean isDisableAutoHideAd() {
        // Boolean.TRUE.equals is true only for a Boolean true value, so a missing key, null or the
        // string "true" all give false.
        return Boolean.TRUE.equals(getOptions().get("disable_auto_hide"));
    }
}
