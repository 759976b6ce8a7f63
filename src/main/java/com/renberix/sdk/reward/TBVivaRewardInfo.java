/*
 * The constructor and setCustomData have empty bodies, so an instance holds no data and offers
 * nothing to read back.
 */
package com.renberix.sdk.reward;

import java.util.Map;

/**
 * 激励视频的奖励信息（插件不读其中的值，故不保存）
 */
public class TBVivaRewardInfo {

    public TBVivaRewardInfo(boolean isReward, String loadId, String platformTransId, String userId) {
    }

    public void setCustomData(Map<String, Object> customData) {
    }
}
