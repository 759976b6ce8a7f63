package com.renberix.sdk.strategy;

import com.renberix.sdk.models.Waterfall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次请求的广告位配置：广告源、加载方式、并发数，以及竞价后的结果
 */
public class LoadConfig {
    public final int loadModel;
    public final int concurrentCount;
    // a source already loaded is not reused when the load times out
    public final boolean reuseEnabled = false;
    public final List<String> trackingUrls = new ArrayList<>();
    public boolean biddingMode;
    final Waterfall waterfall;
    final List<AdStrategy> strategies = new ArrayList<>();
    private final List<AdStrategy> pendingStrategies = new ArrayList<>();

    /**
     * @param placement the placement's config: "strategies" (see {@link AdStrategy}), "load_model",
     *                  "concurrent_count" (sources loaded at a time, 1 by default), "tracking_urls"
     * @param adType    the request's ad type
     */
    LoadConfig(JSONObject placement, int adType) {
        loadModel = placement.optInt("load_model");
        concurrentCount = placement.optInt("concurrent_count", 1);
        waterfall = new Waterfall();
        JSONArray urls = placement.optJSONArray("tracking_urls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            trackingUrls.add(urls.optString(i));
        }
        JSONArray sources = placement.optJSONArray("strategies");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            AdStrategy strategy = new AdStrategy(sources.optJSONObject(i), adType);
            strategies.add(strategy);
            biddingMode |= strategy.getHb() == 1;
        }
    }

    /**
     * @return the client bidders that have not given their price yet
     */
    public List<AdStrategy> getPendingStrategies() {
        return pendingStrategies;
    }

    /**
     * @param failStrategies the bidders that lost or failed; nothing reads them
     */
    public void setFailStrategies(List<AdStrategy> failStrategies) {
    }
}
