package com.renberix.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.renberix.sdk.bidding.SplashAdController;
import com.renberix.sdk.models.AdInfo;

import java.util.List;

/**
 * 开屏广告：应用经它加载、展示一个广告位的开屏广告
 */
public class TBVivaSplash {
    private final SplashAdController controller;

    public TBVivaSplash(Activity activity, TBVivaSplashRequest request, TBVivaSplashListener listener) {
        controller = new SplashAdController(activity, request, listener);
    }

    /**
     * Loads the ad without showing it; show it with {@link #showAd(ViewGroup)} once it is loaded.
     */
    public void loadAdOnly() {
        controller.loadAdOnly();
    }

    /**
     * Loads the ad and shows it in the container as soon as it is loaded.
     */
    public void loadAdAndShow(ViewGroup container) {
        controller.loadAd(container);
    }

    /**
     * Shows the ad loaded by {@link #loadAdOnly()} in the container.
     */
    public void showAd(ViewGroup container) {
        controller.showWithContainer(container);
    }

    /**
     * @return the loaded ads that can still be shown, null when none is
     */
    public List<AdInfo> checkValidAdCaches() {
        return controller.getAdInfoList();
    }
}
