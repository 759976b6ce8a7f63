package com.renberix.sdk.models;

import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.strategy.AdStrategy;

import java.util.Map;

/**
 * 交给应用的广告信息：广告源的价格与渠道广告位，以及所属的请求
 */
public class AdInfo {
    private final String eCPM;
    private final String networkPlacementId;
    private String placementId;
    private String loadId;
    private Map<String, Object> networkOption;

    public AdInfo(AdStrategy strategy) {
        eCPM = strategy.getEcpm();
        networkPlacementId = strategy.getPlacementId();
        networkOption = strategy.getNetworkOption();
    }

    public void fillData(TBVivaAdRequest request) {
        placementId = request.getPlacementId();
        loadId = request.getLoadId();
    }

    public void fillNetWorkOption(Map<String, Object> networkOption) {
        this.networkOption = networkOption;
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }
}
