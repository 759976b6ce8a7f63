/*
 * Callbacks shared by every ad type for adapter failures and client bidding prices; each call
 * names the adapter and its ad source strategy.
 */
package com.renberix.sdk.base;

import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.strategy.AdStrategy;

/**
 * 适配器回调给控制器的接口：各类广告共有的部分
 */
public interface TBVivaAdBaseConnector {
    void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy, TBVivaAdapterError error);

    void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy, TBVivaAdapterError error);

    void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter, AdStrategy strategy, String price);
}
