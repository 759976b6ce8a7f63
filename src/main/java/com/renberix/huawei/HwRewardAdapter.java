/*
 * Bridges a rewarded ad from the network's library into the custom reward adapter contract. loadAd
 * creates and loads a RewardAd for the placementId in the server extras and reports load success
 * or failure. showAd plays that same ad and forwards its open, reward, close and show-error events
 * through the base class callbacks. A successful loadAd must come before showAd, and isReady tells
 * callers whether the ad has loaded.
 */
package com.renberix.huawei;

import android.app.Activity;
import android.view.ViewGroup;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomRewardAdapter;

import java.util.Map;

public class HwRewardAdapter extends TBVivaCustomRewardAdapter {

    /**
     * Replaced on every load and cleared by destroyAd; isReady and showAd both depend on it.
     */
    private RewardAd rewardAd;
    private String tag = HwRewardAdapter.class.getSimpleName();

    @Override
    public void destroyAd() {
        // Drops only the reference, so isReady returns false until the next load.
        rewardAd = null;
    }

    @Override
    public boolean isReady() {
        return rewardAd != null && rewardAd.isLoaded();
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup container, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // The slot id is read from the placementId entry of the server extras.
        String slotId = (String) serverExtra.get("placementId");
        SGVivaLog.i(tag + "---loadAd:" + slotId);
        // A new RewardAd is created on every load, replacing any ad loaded earlier.
        rewardAd = new RewardAd(activity, slotId);
        rewardAd.loadAd(new RewardAdLoadListener() {
            @Override
            public void onRewardAdLoaded() {
                callLoadSuccess();
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                SGVivaLog.i(tag + "----onRewardAdFailedToLoad: " + errorCode);
                callLoadFail(new TBVivaAdapterError(errorCode, "onRewardAdFailedToLoad"));
            }
        });
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> localExtra) {
        rewardAd.show(activity, new RewardAdStatusListener() {
            @Override
            public void onRewardAdOpened() {
                callVideoAdShow();
            }

            @Override
            public void onRewarded() {
                // The reward is reported as granted whenever the ad signals onRewarded.
                callVideoAdReward(true);
            }

            @Override
            public void onRewardAdClosed() {
                callVideoAdClosed();
            }

            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                SGVivaLog.i(tag + "----onRewardAdFailedToShow: " + errorCode);
                callVideoAdPlayError(new TBVivaAdapterError(errorCode, "onRewardAdFailedToShow"));
            }
        });
    }
}
