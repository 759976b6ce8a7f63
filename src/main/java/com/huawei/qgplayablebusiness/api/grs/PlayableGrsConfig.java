/*
 * Holds the settings used to look up the playable HTTP URL: app name, URL suffix, config file name
 * and a flag that prefers the local config. It is a plain mutable holder with no checks, so fields
 * stay null, or false for the flag, until their setters are called.
 */
package com.huawei.qgplayablebusiness.api.grs;

/**
 * 游戏试玩获取grs http Url的配置信息
 *
 */
public class PlayableGrsConfig {

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 接口的url后缀
     */
    private String urlSuffix;

    /**
     * grs拉取域名的配置文件名
     */
    private String jsonFileName;

    /**
     * 是否优选本地Url配置
     */
    private boolean preferLocalGrsConfig;

    public String getAppName() {
        return appName;
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }

    public String getJsonFileName() {
        return jsonFileName;
    }

    /**
     * Returns false when setPreferLocalGrsConfig was never called, because that is the default
     * value of a boolean field.
     */
    public boolean isPreferLocalGrsConfig() {
        return preferLocalGrsConfig;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setUrlSuffix(final String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    public void setJsonFileName(final String jsonFileName) {
        this.jsonFileName = jsonFileName;
    }

    public void setPreferLocalGrsConfig(final boolean preferLocalGrsConfig) {
        this.preferLocalGrsConfig = preferLocalGrsConfig;
    }
}
