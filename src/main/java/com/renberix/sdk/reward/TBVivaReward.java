/*
 * Wraps one VideoAdController for a rewarded-video placement: the app builds it with a request,
 * sets a listener, calls loadAd, then calls show with an activity. The constructor makes one inner
 * bridge that serves as both the controller's load listener and its play listener. The bridge
 * forwards each controller callback to whatever listener is set when that callback arrives. It
 * renames two of the callbacks and drops play starts that are already marked as notified.
 */
package com.renberix.sdk.reward;

import android.app.Activity;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.bidding.VideoAdController;
import com.renberix.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 激励视频广告：应用经它加载、播放一个广告位的激励视频，并把控制器的回调转给 {@link TBVivaRewardListener}
 */
public class TBVivaReward {
    private final TBVivaRewardRequest request;
    private final VideoAdController controller;
    /**
     * Set by setRewardedAdListener and null until then; the bridge reads this field again on each
     * callback instead of keeping its own copy.
     */
    private TBVivaRewardListener listener;

    /**
     * @param activity the activity the ad is for; the SDK loads with the activity last resumed
     */
    public TBVivaReward(Activity activity, TBVivaRewardRequest request) {
        this.request = request;
        ListenerBridge bridge = new ListenerBridge();
        // One bridge is passed as both load and play listener, and it reads the listener at call
        // time, so a listener set after construction still receives callbacks.
        controller = new VideoAdController(request, bridge, bridge);
    }

    public void setRewardedAdListener(TBVivaRewardListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // The same request given at construction is passed in again for every load.
        controller.loadAd(request, false);
    }

    /**
     * Plays the loaded ad over the activity.
     *
     * @param options show options such as "scene_id" and "scene_desc", may be null
     */
    public void show(Activity activity, HashMap<String, String> options) {
        controller.showAd(activity, options);
    }

    /**
     * @return the loaded ads that can still be shown, null when none is
     */
    public List<AdInfo> checkValidAdCaches() {
        return controller.getAdInfoList();
    }

    private class ListenerBridge implements VideoAdController.LoadListener, VideoAdController.PlayListener {
        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            listener.onVideoAdLoadSuccess(placementId);
        }

        @Override
        public void onVideoAdLoadFail(TBVivaError error, String placementId) {
            // Maps the controller's load-fail callback onto the listener's onVideoAdLoadError.
            listener.onVideoAdLoadError(error, placementId);
        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo, boolean playStartNotified) {
            // Forwards the start only when the controller's flag is false, so a start already
            // marked as notified does not reach the listener twice.
            if (!playStartNotified) {
                listener.onVideoAdPlayStart(adInfo);
            }
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {
            listener.onVideoAdPlayEnd(adInfo);
        }

        @Override
        public void onVideoAdPlayError(TBVivaError error, String placementId) {
            listener.onVideoAdPlayError(error, placementId);
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            listener.onVideoAdClicked(adInfo);
        }

        @Override
        public void onVideoAdClosed(AdInfo adInfo) {
            listener.onVideoAdClosed(adInfo);
        }

        @Override
        public void onVideoAdReward(AdInfo adInfo, TBVivaRewardInfo rewardInfo) {
            // The controller's reward callback reaches the listener as onVideoRewarded, with the
            // reward info passed through unchanged.
            listener.onVideoRewarded(adInfo, rewardInfo);
        }
    }
}
