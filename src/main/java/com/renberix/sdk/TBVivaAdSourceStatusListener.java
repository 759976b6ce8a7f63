/*
 * Callbacks that trace one ad source through bidding and loading: a bid starts or fails, then a
 * load starts, fails or succeeds, each naming the source through an AdInfo.
 */
package com.renberix.sdk;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.models.AdInfo;

/**
 * 广告源（单个渠道）的加载进度回调
 */
public interface TBVivaAdSourceStatusListener {
    void onAdSourceBiddingStart(AdInfo adInfo);

    void onAdSourceBiddingFailed(AdInfo adInfo, TBVivaAdapterError error);

    void onAdSourceLoadStart(AdInfo adInfo);

    void onAdSourceLoadFailed(AdInfo adInfo, TBVivaAdapterError error);

    void onAdSourceLoadSuccess(AdInfo adInfo);
}
