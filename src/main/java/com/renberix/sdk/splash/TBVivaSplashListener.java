package com.renberix.sdk.splash;

import com.renberix.sdk.bidding.SplashAdController;

/**
 * 开屏广告的回调：加载成功/失败、展示、点击、关闭
 */
public interface TBVivaSplashListener extends SplashAdController.SplashAdListener {
}
