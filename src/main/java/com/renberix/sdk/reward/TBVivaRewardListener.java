/*
 * Implemented by the app and set on TBVivaReward, whose bridge calls these methods for the video
 * controller. Load and error callbacks identify the ad by placement id, and the other play-time
 * callbacks get the shown ad's AdInfo.
 */
package com.renberix.sdk.reward;

import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;

/**
 * 激励视频的回调：加载成功/失败、开始播放、奖励、播放结束/出错、点击、关闭
 */
public interface TBVivaRewardListener {
    void onVideoAdLoadSuccess(String placementId);

    void onVideoAdLoadError(TBVivaError error, String placementId);

    /**
     * The ad started playing; called once per show.
     */
    void onVideoAdPlayStart(AdInfo adInfo);

    void onVideoRewarded(AdInfo adInfo, TBVivaRewardInfo rewardInfo);

    void onVideoAdPlayError(TBVivaError error, String placementId);

    void onVideoAdPlayEnd(AdInfo adInfo);

    void onVideoAdClicked(AdInfo adInfo);

    void onVideoAdClosed(AdInfo adInfo);
}
