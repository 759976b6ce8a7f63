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

    public AdInfo(AdStrategy strategy) {
        eCPM = strategy.getEcpm();
        networkPlacementId = strategy.getPlacementId();
    }

    /**
     * Would add the request's placement and load ids: nothing reads them.
     */
    public void fillData(TBVivaAdRequest request) {
    }

    /**
     * Would add the source's network options: nothing reads them.
     */
    public void fillNetWorkOption(Map<String, Object> networkOption) {
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }
}
