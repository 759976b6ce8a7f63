package com.renberix.sdk.natives;

/**
 * 一条原生广告的素材
 */
public abstract class TBVivaNativeData {

    public abstract String getTitle();

    public abstract String getDesc();

    /**
     * @return 1 or 2 one image, 3 three images, 4 video
     */
    public abstract int getAdPatternType();

    /**
     * @return the advertised app, null when the ad is for no app
     */
    public abstract AppInfo getAppInfo();

    public abstract static class AppInfo {
        public abstract String getAppName();
    }
}
