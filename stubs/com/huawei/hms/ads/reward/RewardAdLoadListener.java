// Stand-in for the Huawei ads SDK's reward ad load listener (com.huawei.hms.ads.reward, not served).
package com.huawei.hms.ads.reward;

/**
 * The answer to {@link RewardAd#loadAd}.
 */
public interface RewardAdLoadListener {
    void onRewardAdLoaded();

    void onRewardAdFailedToLoad(int errorCode);
}
