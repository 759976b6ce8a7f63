/*
 * Adapts an SDK rewarded-video ad to the host app's IRewardVideoAd contract by turning SDK
 * listener callbacks into AdLifecycle events. init stores the activity, lifecycle and placement
 * id, then builds the ad and attaches its listener. loadAd does nothing; showAd starts the SDK
 * load, and a successful load reports readiness and then shows the video at once. The isComplete
 * flag is set when the reward is granted and cleared on close, and it decides whether closing
 * counts as a reward failure.
 */
package com.calvimex.tobidhw.ad;

import android.app.Activity;

import com.calvimex.tobidhw.utils.AdUtils;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.reward.TBVivaReward;
import com.renberix.sdk.reward.TBVivaRewardInfo;
import com.renberix.sdk.reward.TBVivaRewardListener;
import com.renberix.sdk.reward.TBVivaRewardRequest;
import com.xm.cmycontrol.adsource.AdLifecycle;
import com.xm.cmycontrol.adsource.IRewardVideoAd;

public class TbHwRewardVideoAd implements IRewardVideoAd {

    private TBVivaReward rewardAd;
    private String mPosId;
    private Activity mActivity;
    private AdLifecycle mAdLifecycle;
    /**
     * True only between a reward callback and the next close; onVideoAdClosed reads it to tell an
     * earned close from an early one.
     */
    private boolean isComplete = false;
    /**
     * eCPM report built when a load succeeds and reused by the show callback; it stays empty until
     * the first successful load.
     */
    private String reportJson = "";

    @Override
    public void init(Activity activity, AdLifecycle adLifecycle, String posId) {
        mAdLifecycle = adLifecycle;
        mActivity = activity;
        mPosId = posId;

        initRewardAd();
    }

    private void initRewardAd() {
        TBVivaRewardRequest rewardRequest = new TBVivaRewardRequest(mPosId,"",null);
        rewardAd = new TBVivaReward(mActivity,rewardRequest);

        rewardAd.setRewardedAdListener(new TBVivaRewardListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                // The report is built before onAdReady, so onAdShow later receives the same
                // string.
                reportJson = AdUtils.geteCPMReportJson(rewardAd.checkValidAdCaches());
                mAdLifecycle.onAdReady(TbHwRewardVideoAd.this, reportJson);

                // Showing straight after the load succeeds is what makes showAd behave as
                // load-and-play.
                rewardAd.show(mActivity, null);
            }

            @Override
            public void onVideoAdLoadError(TBVivaError error, String placementId) {
                // Load errors and play errors both report rewardFailed before onAdFailed, with the
                // SDK error code passed as a string.
                mAdLifecycle.rewardFailed(TbHwRewardVideoAd.this);
                mAdLifecycle.onAdFailed(TbHwRewardVideoAd.this, String.valueOf(error.getErrorCode()), error.getMessage());
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                mAdLifecycle.onAdShow(TbHwRewardVideoAd.this, reportJson);
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, TBVivaRewardInfo rewardInfo) {
                isComplete = true;
                mAdLifecycle.getReward(TbHwRewardVideoAd.this);
            }

            @Override
            public void onVideoAdPlayError(TBVivaError error, String placementId) {
                mAdLifecycle.rewardFailed(TbHwRewardVideoAd.this);
                mAdLifecycle.onAdFailed(TbHwRewardVideoAd.this, String.valueOf(error.getErrorCode()), error.getMessage());
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                mAdLifecycle.onAdClick(TbHwRewardVideoAd.this, "");
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                // Example: if the user closes before onVideoRewarded, isComplete is false and
                // rewardFailed fires. After a reward the flag is reset to false, so the next view
                // starts unrewarded.
                if (!isComplete) {
                    mAdLifecycle.rewardFailed(TbHwRewardVideoAd.this);
                } else {
                    isComplete = false;
                }
                mAdLifecycle.onAdClose(TbHwRewardVideoAd.this, "");
            }

        });

    }

    /**
     * Does nothing; the SDK load starts in showAd.
     */
    @Override
    public void loadAd() {
    }

    @Override
    public void showAd() {
        rewardAd.loadAd();
    }

    @Override
    public String getPosId() {
        return mPosId;
    }

    @Override
    public String getADSourceName() {
        return "h";
    }
}
