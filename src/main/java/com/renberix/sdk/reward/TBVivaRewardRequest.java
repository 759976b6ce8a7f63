/*
 * A base ad request tagged with ad type 1, the value that marks a rewarded video in this SDK.
 */
package com.renberix.sdk.reward;

import com.renberix.sdk.TBVivaAdRequest;

import java.util.Map;

/**
 * 激励视频广告请求
 */
public class TBVivaRewardRequest extends TBVivaAdRequest {

    public TBVivaRewardRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
        // Assigned after super(...) so that this type is the one the request keeps.
        adType = 1;
    }
}
