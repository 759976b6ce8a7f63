package com.renberix.sdk.strategy;

import com.renberix.sdk.TBVivaAdRequest;

import org.json.JSONObject;

/**
 * 取广告请求的配置：由 {@link AdConfigManager} 中的广告位配置为每次请求生成新的广告源
 */
public class AdRequestDispatcher {
    private static final AdRequestDispatcher instance = new AdRequestDispatcher();

    public static AdRequestDispatcher getInstance() {
        return instance;
    }

    /**
     * @return the request's config with fresh sources, null when the placement is not configured
     */
    public LoadConfig requestConfig(TBVivaAdRequest request) {
        JSONObject placement = AdConfigManager.getInstance().getPlacementConfig(request.getPlacementId());
        return placement != null ? new LoadConfig(placement, request.getAdType()) : null;
    }
}
