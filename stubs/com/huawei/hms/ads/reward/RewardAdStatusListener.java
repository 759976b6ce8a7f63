// Stand-in for the Huawei ads SDK's reward ad status listener (com.huawei.hms.ads.reward, not served).
package com.huawei.hms.ads.reward;

/**
 * The events of a shown reward ad.
 */
public interface RewardAdStatusListener {
    void onRewardAdOpened();

    void onRewarded();

    void onRewardAdClosed();

    void onRewardAdFailedToShow(int errorCode);
}
