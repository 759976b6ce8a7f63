package com.renberix.sdk.reward;

import java.util.Map;

/**
 * 激励视频的奖励信息
 */
public class TBVivaRewardInfo {
    private final boolean isReward;
    private final String loadId;
    private final String platformTransId;
    private final String userId;
    private Map<String, Object> customData;

    public TBVivaRewardInfo(boolean isReward, String loadId, String platformTransId, String userId) {
        this.isReward = isReward;
        this.loadId = loadId;
        this.platformTransId = platformTransId;
        this.userId = userId;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }
}
