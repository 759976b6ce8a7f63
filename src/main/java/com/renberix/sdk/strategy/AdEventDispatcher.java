package com.renberix.sdk.strategy;

import com.renberix.sdk.base.TBVivaLogUtil;

import java.util.Map;

/**
 * 广告事件（就绪、展示）的分发，以及应用给的自定义信息
 */
public class AdEventDispatcher {
    private static final AdEventDispatcher instance = new AdEventDispatcher();

    public static AdEventDispatcher getInstance() {
        return instance;
    }

    /**
     * @return the app's custom info for every placement; the app gives none through this SDK, so null
     */
    public Map<String, Object> getCustomInfo() {
        return null;
    }

    /**
     * @return the app's custom info for the placement; the app gives none through this SDK, so null
     */
    public Map<String, Object> getPlacementCustomInfo(String placementId) {
        return null;
    }

    /**
     * @param event 0 ready, 1 shown
     */
    public void dispatch(int event, String placementId, AdStrategy strategy, String requestId) {
        TBVivaLogUtil.d("ad event " + (event == 0 ? "ready" : "show") + " " + placementId + " " + strategy + " request " + requestId);
    }
}
