package com.renberix.sdk.custom;

import android.content.Context;

import com.renberix.sdk.base.TBVivaLogUtil;

import java.util.Map;

/**
 * 自定义渠道的代理：初始化渠道 SDK、报告版本、接收隐私设置变化；每个渠道一个实例
 */
public abstract class TBVivaCustomAdapterProxy {
    private boolean init;

    /**
     * Initialises the network, then calls {@link #callInitSuccess()} or {@link #callInitFail(int, String)}.
     *
     * @param serverExtra the ad source's config: "appId", "placementId"
     */
    public abstract void initializeADN(Context context, Map<String, Object> serverExtra);

    public abstract String getNetworkSdkVersion();

    public abstract int getAdapterSdkVersion();

    /**
     * @return the version of this SDK's custom adapter API the adapter is written against
     */
    public abstract int baseOnToBidCustomAdapterVersion();

    /**
     * Called when the app changes its privacy settings ({@link com.renberix.sdk.TBVivaAd}).
     */
    public abstract void notifyPrivacyStatusChange();

    public void callInitSuccess() {
        init = true;
        TBVivaLogUtil.i(getClass().getSimpleName() + " init success");
    }

    public void callInitFail(int code, String message) {
        init = false;
        TBVivaLogUtil.e(getClass().getSimpleName() + " init fail: " + code + " " + message);
    }

    public boolean isInit() {
        return init;
    }
}
