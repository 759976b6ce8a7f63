// Stand-in for the host ad-control SDK's ad event callback (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol.adsource;

/**
 * The events a plug-in's ads report to the host.
 */
public interface AdLifecycle {
    /** The ad is loaded; json reports its eCPM. */
    void onAdReady(IAdSource ad, String json);

    void onAdFailed(IAdSource ad, String code, String msg);

    void onAdShow(IAdSource ad, String json);

    void onAdClick(IAdSource ad, String s);

    void onAdClose(IAdSource ad, String s);

    /** The reward video ended without a reward. */
    void rewardFailed(IRewardVideoAd ad);

    void getReward(IRewardVideoAd ad);
}
