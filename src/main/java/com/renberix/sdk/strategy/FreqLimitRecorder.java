package com.renberix.sdk.strategy;

import com.renberix.sdk.models.FreEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录每个广告位、渠道广告位的展示次数
 */
public class FreqLimitRecorder {
    private static final FreqLimitRecorder instance = new FreqLimitRecorder();

    private final Map<String, Integer> showCounts = new HashMap<>();

    public static FreqLimitRecorder getInstance() {
        return instance;
    }

    public synchronized void record(FreEntity entity) {
        String key = entity.placementId + "-" + entity.channelId + "-" + entity.channelPlacementId;
        Integer count = showCounts.get(key);
        showCounts.put(key, count == null ? 1 : count + 1);
    }
}
