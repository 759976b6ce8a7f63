/*
 * Carries the data that identifies one playable game: its package name, a deep link to the full
 * package, an independent subpackage name, a referrer, a gepInfo string and a BasePlayableConfig.
 * Every field starts null and is set through plain setters with no checks.
 */
package com.huawei.qgplayablebusiness.api.bean;

/**
 * 小游戏信息基类
 */
public class BasePlayableInfo {
    private String fullPackageDeepLink;
    private String gamePackageName;
    private String gepInfo;
    private String referrer;
    /**
     * Held by reference, so later changes to the config object show through getPlayableConfig.
     */
    private BasePlayableConfig playableConfig;
    private String independentSubpackageName;


    public String getFullPackageDeepLink() {
        return fullPackageDeepLink;
    }

    public String getGamePackageName() {
        return gamePackageName;
    }

    public String getGepInfo() {
        return gepInfo;
    }

    public String getIndependentSubpackageName() {
        return independentSubpackageName;
    }

    public BasePlayableConfig getPlayableConfig() {
        return playableConfig;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setFullPackageDeepLink(String fullPackageDeepLink) {
        this.fullPackageDeepLink = fullPackageDeepLink;
    }

    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    public void setGepInfo(String gepInfo) {
        this.gepInfo = gepInfo;
    }

    public void setIndependentSubpackageName(String independentSubpackageName) {
        this.independentSubpackageName = independentSubpackageName;
    }

    public void setPlayableConfig(BasePlayableConfig playableConfig) {
        this.playableConfig = playableConfig;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
