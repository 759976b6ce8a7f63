/*
 * Adds the load, show, click, skip, reward and close callbacks that splash and reward video
 * adapters send to their controller.
 */
package com.renberix.sdk.base;

import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.strategy.AdStrategy;

/**
 * 适配器回调给开屏、激励视频控制器的接口
 */
public interface TBVivaAdConnector extends TBVivaAdBaseConnector {
    /**
     * TBVivaAdBaseAdapter.callLoadSuccess marks itself loaded, stamps the ready time, then calls
     * this and adapterDidLoadAdSuccessAd, in that order.
     */
    void adapterDidLoadAdReady(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

    void adapterDidLoadAdSuccessAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

    void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

    void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

    void adapterDidAdClick(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

    void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

    void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy, boolean isReward);

    void adapterDidCloseAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy);
}
