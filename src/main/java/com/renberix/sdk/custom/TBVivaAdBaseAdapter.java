package com.renberix.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.base.TBVivaAdBaseConnector;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.strategy.AdStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道适配器基类：控制器经它加载、展示一个广告源，适配器的 call* 回调经它转给控制器
 */
public abstract class TBVivaAdBaseAdapter {
    public boolean isGdtLoadSuc;

    private TBVivaCustomAdapterProxy adapterProxy;
    private TBVivaAdBaseConnector connector;
    private AdStrategy strategy;
    private boolean loadSuccess;
    private long readyTime;

    /**
     * Loads one ad.
     *
     * @param localExtra the request's custom parameters
     * @param serverExtra the ad source's config: "appId" and the network's "placementId"
     */
    public abstract void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    /**
     * Shows the loaded ad.
     *
     * @param localExtra the show options the app gave
     */
    public abstract void showAd(Activity activity, ViewGroup container, Map<String, Object> localExtra);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public void initWithAdConnector(TBVivaCustomAdapterProxy adapterProxy, TBVivaAdBaseConnector connector) {
        this.adapterProxy = adapterProxy;
        this.connector = connector;
    }

    public boolean isInit() {
        return adapterProxy.isInit();
    }

    /**
     * Initialises the network through its proxy unless that has been done.
     */
    public void initializeSdk(Context context, AdStrategy strategy) {
        if (!isInit()) {
            adapterProxy.initializeADN(context, getServerExtra(strategy));
        }
    }

    public int getAdapterVersion() {
        return adapterProxy.getAdapterSdkVersion();
    }

    public String getChannelSdkVersion() {
        return adapterProxy.getNetworkSdkVersion();
    }

    public int getBaseOnToBidCustomVersion() {
        return adapterProxy.baseOnToBidCustomAdapterVersion();
    }

    public void loadInnerAd(Activity activity, ViewGroup container, TBVivaAdRequest request, AdStrategy strategy, boolean isBidding) {
        this.strategy = strategy;
        loadSuccess = false;
        TBVivaLogUtil.i(getClass().getSimpleName() + " loadInnerAd " + strategy.getPlacementId() + " bidding: " + isBidding);
        loadAd(activity, container, new HashMap<>(request.getOptions()), getServerExtra(strategy));
    }

    /**
     * Shows the loaded ad; it is used up, so it no longer counts as loaded.
     */
    public void showInnerAd(Activity activity, ViewGroup container, AdStrategy strategy) {
        this.strategy = strategy;
        loadSuccess = false;
        showAd(activity, container, new HashMap<String, Object>(strategy.getShowOptions()));
    }

    public boolean isReady(AdStrategy strategy) {
        return isReady();
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * @return whether the ad was taken from an earlier load instead of a new one
     */
    public boolean isSucWithoutLoad() {
        return isGdtLoadSuc;
    }

    public long getAdapterReadyTime() {
        return readyTime;
    }

    public void destroy() {
        loadSuccess = false;
        destroyAd();
    }

    /**
     * Tells the network whether its bid won; networks that take the notice override this.
     */
    public void notifyAdapterBiddingResult(boolean win, String price, Map<String, Object> info) {
        TBVivaLogUtil.i(getClass().getSimpleName() + " bidding result win: " + win + " price: " + price + " " + info);
    }

    /**
     * Tells the network its ad was not used; networks that take the notice override this.
     */
    public void vivagdNoadNotify(String noadData, HashMap<String, Object> info) {
        TBVivaLogUtil.i(getClass().getSimpleName() + " no-ad notice " + noadData + " " + info);
    }

    /**
     * @return the server bidding result URL to send, after the network's own changes
     */
    public String getS2sResultUrl(boolean win, String url, Map<String, String> info) {
        return url;
    }

    /**
     * @return the token a network gives for server bidding; there is no bidding server, so none
     */
    public Map<String, String> loadBidding(Activity activity, TBVivaAdRequest request, AdStrategy strategy) {
        return null;
    }

    /**
     * @return what the network reports about the ad, such as its "request_id"; none: the adapters report nothing
     */
    public Map<String, Object> getExtraOption() {
        return null;
    }

    /**
     * @return what the network reports about the reward, such as its "trans_id"; none: the adapters report nothing
     */
    public Map<String, Object> getRewardExtraOption() {
        return null;
    }

    /**
     * @return the splash view kept on screen after the splash closes; none by default
     */
    public TBVivaSplashEye getSplashEyeAd() {
        return null;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void callLoadSuccess() {
        loadSuccess = true;
        readyTime = System.currentTimeMillis();
        getAdConnector().adapterDidLoadAdReady(this, strategy);
        getAdConnector().adapterDidLoadAdSuccessAd(this, strategy);
    }

    public void callLoadFail(TBVivaAdapterError error) {
        connector.adapterDidFailToLoadAd(this, strategy, error);
    }

    /**
     * The ad of a client bidding load is loaded at this price.
     */
    public void callLoadBiddingSuccess(String price) {
        callLoadSuccess();
        connector.adapterDidLoadBiddingPriceSuccess(this, strategy, price);
    }

    protected void callShowError(TBVivaAdapterError error) {
        connector.adapterDidFailToPlayingAd(this, strategy, error);
    }

    protected TBVivaAdConnector getAdConnector() {
        return (TBVivaAdConnector) connector;
    }

    protected AdStrategy getStrategy() {
        return strategy;
    }

    private Map<String, Object> getServerExtra(AdStrategy strategy) {
        Map<String, Object> serverExtra = new HashMap<>();
        serverExtra.put("appId", strategy.getAppId());
        serverExtra.put("placementId", strategy.getPlacementId());
        return serverExtra;
    }
}
