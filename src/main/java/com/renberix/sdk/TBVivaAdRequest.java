package com.renberix.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次广告请求：广告位、用户、自定义参数和本次加载的 loadId
 */
public class TBVivaAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private String loadId;
    protected int adType;
    protected int adCount = 1;
    public boolean isLoadToOut;

    /**
     * @param options custom parameters, may be null
     */
    public TBVivaAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options != null ? options : new HashMap<String, Object>();
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * @return 1 reward video, 2 splash, 5 native
     */
    public int getAdType() {
        return adType;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    /**
     * @param refreshRequest whether the request loads again after a shown ad; nothing reads it
     */
    public void setRefreshRequest(boolean refreshRequest) {
    }
}
