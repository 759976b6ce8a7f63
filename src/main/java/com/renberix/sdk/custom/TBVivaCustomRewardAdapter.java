/*
 * Gives reward video adapters the show, reward, close and play error calls, each forwarded to the
 * controller with the strategy of the latest load or show.
 */
package com.renberix.sdk.custom;

import com.renberix.sdk.base.TBVivaAdapterError;

/**
 * 自定义激励视频适配器基类
 */
public abstract class TBVivaCustomRewardAdapter extends TBVivaAdBaseAdapter {

    public void callVideoAdShow() {
        getAdConnector().adapterDidStartPlayingAd(this, getStrategy());
    }

    public void callVideoAdReward(boolean isReward) {
        getAdConnector().adapterDidRewardAd(this, getStrategy(), isReward);
    }

    public void callVideoAdClosed() {
        getAdConnector().adapterDidCloseAd(this, getStrategy());
    }

    public void callVideoAdPlayError(TBVivaAdapterError error) {
        callShowError(error);
    }
}
