package com.renberix.sdk.splash;

/**
 * 开屏关闭后留在屏幕上的小窗（"开屏眼"）广告
 */
public interface TBVivaSplashEye {
}
