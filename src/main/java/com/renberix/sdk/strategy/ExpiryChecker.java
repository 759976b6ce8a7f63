package com.renberix.sdk.strategy;

import com.renberix.sdk.TBVivaError;

/**
 * 检查就绪的广告是否已超过 SDK 的就绪有效期（{@link AdConfigManager#getReadyValidTime()}）
 */
public class ExpiryChecker {

    /**
     * @return ERROR_AD_PLAY_NETWORK_EXPIRED when the source's ad has waited too long, null while it may be shown
     */
    public static TBVivaError checkExpired(AdStrategy strategy) {
        long readyTime = strategy.getReadyTime();
        if (readyTime > 0 && System.currentTimeMillis() - readyTime > AdConfigManager.getInstance().getReadyValidTime()) {
            return TBVivaError.ERROR_AD_PLAY_NETWORK_EXPIRED;
        }
        return null;
    }
}
