/*
 * Gives splash adapters show, click, close and show error calls; the first three need a connector
 * that implements TBVivaAdConnector, since getAdConnector casts to it.
 */
package com.renberix.sdk.custom;

import com.renberix.sdk.base.TBVivaAdapterError;

/**
 * 自定义开屏适配器基类
 */
public abstract class TBVivaCustomSplashAdapter extends TBVivaAdBaseAdapter {

    public void callSplashAdShow() {
        getAdConnector().adapterDidStartPlayingAd(this, getStrategy());
    }

    public void callSplashAdClick() {
        getAdConnector().adapterDidAdClick(this, getStrategy());
    }

    public void callSplashAdClosed() {
        getAdConnector().adapterDidCloseAd(this, getStrategy());
    }

    public void callSplashAdShowError(TBVivaAdapterError error) {
        callShowError(error);
    }
}
