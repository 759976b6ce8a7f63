/*
 * Carries the share information returned for a quick app package: identity, version, display
 * texts, images, download data, adaptation-failure details, detail-page settings and sub-packages.
 * A state code, starting at STATE_NORMAL, tells whether data arrived, none was found or the
 * request failed. isNormal, isNoData and isHttpError each compare that code against one constant.
 * All other fields are stored and returned exactly as given, with no checks or copies, and
 * toString dumps every field on one line for logging.
 */
package com.huawei.qgplayablebusiness.api.bean.rpkinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * share information response bean
 */
public class ShareInfoResponseBean {
    /**
     * 有数据
     */
    public static final int STATE_NORMAL = 0;
    /**
     * 无数据
     */
    public static final int STATE_NO_DATA = 1;
    /**
     * 网络请求失败
     */
    public static final int HTTP_ERROR = 2;

    /**
     * 数据状态
     */
    private int state = STATE_NORMAL;
    private String appId;
    private String pkgName;
    /**
     * Version code and version name are kept as text exactly as received, so any numeric ordering
     * needs parsing by the caller.
     */
    private String versionCode;
    private String versionName;
    /**
     * 快应用名称
     */
    private String appName;
    private String sha256;
    private String ensize;
    private String icon;
    private String url;
    /**
     * Starts null, unlike subpackageInfoList, so callers must check it before iterating.
     */
    private List<String> screenShots;
    /**
     * 一句话描述
     */
    private String oneSentence;
    /**
     * Plain int that reads 0 when never set.
     */
    private int rpkType;
    private String snapShot;
    private String streamInfo;
    private String appIntro;
    private String developer;
    private String leagueAppId;
    private String tagName;
    /**
     * 适配失败状态：<br>
     * 1：版本过低<br>
     * 2：版本过高<br>
     * 3：黑名单<br>
     * 4：测试版走测试域名<br>
     * 5：受控<br>
     * 6：应用适配失败<br>
     */
    private int mNonAdaptType;
    /**
     * 适配失败时显示的图片
     */
    private String nonAdaptIcon;
    /**
     * 适配失败的描述
     */
    private String nonAdaptDesc;
    /**
     * 配置页面展示方式：<br>
     * 0:快应用详情页跳转 <br>
     * 1:Native详情页跳转 <br>
     * 2:出现直接下载，只有分发到native详情页面配1，其他默认为快应用详情页跳转，重点为ota返回判断<br>
     * 3:阿里快应用试用 <br>
     * 4:网络应用 <br>
     */
    private int mDetailType;
    /**
     * 阿里快应用详情页: <br>
     * 0:正式 <br>
     * 1:灰度 <br>
     * 2:测试 <br>
     */
    private int mExemptionType;
    /**
     * 子包信息
     */
    public List<SubpackageInfo> subpackageInfoList = new ArrayList<>();
    /**
     * 是否为游戏，应用市场给 -1:未知 0:不是游戏 1:是游戏
     */
    private int isGame = -1;
    /**
     * 展示的详情页详情页url
     */
    private String mShowDetailUrl;

    /**
     * These three static getters only return the state constants, the same values that setState
     * and the is-methods use.
     */
    public static int getHttpError() {
        return HTTP_ERROR;
    }

    public static int getStateNoData() {
        return STATE_NO_DATA;
    }

    public static int getStateNormal() {
        return STATE_NORMAL;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppIntro() {
        return this.appIntro;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getDeveloper() {
        return this.developer;
    }

    public String getEnsize() {
        return this.ensize;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Returns -1 until set, which the field comment defines as unknown.
     */
    public int getIsGame() {
        return this.isGame;
    }

    public String getLeagueAppId() {
        return this.leagueAppId;
    }

    public String getNonAdaptDesc() {
        return this.nonAdaptDesc;
    }

    public String getNonAdaptIcon() {
        return this.nonAdaptIcon;
    }

    /**
     * Reads the same field as getmNonAdaptType, and setNonAdaptType and setmNonAdaptType both
     * write it, so either pair of accessors gives the same value.
     */
    public int getNonAdaptType() {
        return this.mNonAdaptType;
    }

    public String getOneSentence() {
        return this.oneSentence;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public int getRpkType() {
        return this.rpkType;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this bean; null if never
     * set.
     */
    public List<String> getScreenShots() {
        return this.screenShots;
    }

    public String getSha256() {
        return this.sha256;
    }

    public String getSnapShot() {
        return this.snapShot;
    }

    public int getState() {
        return this.state;
    }

    public String getStreamInfo() {
        return this.streamInfo;
    }

    /**
     * Returns the live list. It starts as an empty ArrayList, so it is non-null unless
     * setSubpackageInfoList was given null. The field is also public, so it can be replaced
     * directly without the setter.
     */
    public List<SubpackageInfo> getSubpackageInfoList() {
        return this.subpackageInfoList;
    }

    public String getTagName() {
        return this.tagName;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public int getmDetailType() {
        return this.mDetailType;
    }

    public int getmExemptionType() {
        return this.mExemptionType;
    }

    public int getmNonAdaptType() {
        return this.mNonAdaptType;
    }

    public String getmShowDetailUrl() {
        return this.mShowDetailUrl;
    }

    /**
     * 是否网络请求失败
     */
    public boolean isHttpError() {
        // Example: after setState(2) this returns true, while isNoData and isNormal return false.
        return this.state == HTTP_ERROR;
    }

    /**
     * 是否无数据
     */
    public boolean isNoData() {
        return this.state == STATE_NO_DATA;
    }

    /**
     * 是否正常
     */
    public boolean isNormal() {
        // True on a new bean because state starts at STATE_NORMAL, even before any data field is
        // set. If setState is given a value other than 0, 1 or 2, all three checks return false.
        return this.state == STATE_NORMAL;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppIntro(String appIntro) {
        this.appIntro = appIntro;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setEnsize(String ensize) {
        this.ensize = ensize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsGame(int isGame) {
        this.isGame = isGame;
    }

    public void setLeagueAppId(String leagueAppId) {
        this.leagueAppId = leagueAppId;
    }

    public void setNonAdaptDesc(String nonAdaptDesc) {
        this.nonAdaptDesc = nonAdaptDesc;
    }

    public void setNonAdaptIcon(String nonAdaptIcon) {
        this.nonAdaptIcon = nonAdaptIcon;
    }

    public void setNonAdaptType(int nonAdaptType) {
        this.mNonAdaptType = nonAdaptType;
    }

    public void setOneSentence(String oneSentence) {
        this.oneSentence = oneSentence;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRpkType(int rpkType) {
        this.rpkType = rpkType;
    }

    public void setScreenShots(List<String> screenShots) {
        this.screenShots = screenShots;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setSnapShot(String snapShot) {
        this.snapShot = snapShot;
    }

    /**
     * Accepts any int with no range check; only 0, 1 and 2 are recognized by the is-methods.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setStreamInfo(String streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Replaces the list reference outright; passing null makes getSubpackageInfoList return null.
     */
    public void setSubpackageInfoList(List<SubpackageInfo> subpackageInfoList) {
        this.subpackageInfoList = subpackageInfoList;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Stores any int unchecked, so a value outside the codes described on the field is kept as is.
     */
    public void setmDetailType(int detailType) {
        this.mDetailType = detailType;
    }

    public void setmExemptionType(int exemptionType) {
        this.mExemptionType = exemptionType;
    }

    public void setmNonAdaptType(int nonAdaptType) {
        this.mNonAdaptType = nonAdaptType;
    }

    public void setmShowDetailUrl(String showDetailUrl) {
        this.mShowDetailUrl = showDetailUrl;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of all fields. String fields are wrapped in single quotes, and a
        // null string prints as 'null'. For example, a fresh bean begins
        // "ShareInfoResponseBean{state=0, appId='null', pkgName='null'".
        StringBuffer sb = new StringBuffer("ShareInfoResponseBean{");
        sb.append("state=").append(this.state);
        sb.append(", appId='").append(this.appId).append('\'');
        sb.append(", pkgName='").append(this.pkgName).append('\'');
        sb.append(", versionCode='").append(this.versionCode).append('\'');
        sb.append(", versionName='").append(this.versionName).append('\'');
        sb.append(", appName='").append(this.appName).append('\'');
        sb.append(", sha256='").append(this.sha256).append('\'');
        sb.append(", ensize='").append(this.ensize).append('\'');
        sb.append(", icon='").append(this.icon).append('\'');
        sb.append(", url='").append(this.url).append('\'');
        // Lists are appended through their own toString without quotes, printing for example [a,
        // b], or null if unset.
        sb.append(", screenShots=").append(this.screenShots);
        sb.append(", oneSentence='").append(this.oneSentence).append('\'');
        sb.append(", rpkType=").append(this.rpkType);
        sb.append(", snapShot='").append(this.snapShot).append('\'');
        sb.append(", streamInfo='").append(this.streamInfo).append('\'');
        sb.append(", appIntro='").append(this.appIntro).append('\'');
        sb.append(", developer='").append(this.developer).append('\'');
        sb.append(", tagName='").append(this.tagName).append('\'');
        sb.append(", mNonAdaptType=").append(this.mNonAdaptType);
        sb.append(", nonAdaptIcon='").append(this.nonAdaptIcon).append('\'');
        sb.append(", nonAdaptDesc='").append(this.nonAdaptDesc).append('\'');
        sb.append(", mDetailType=").append(this.mDetailType);
        sb.append(", mShowDetailUrl='").append(this.mShowDetailUrl).append('\'');
        sb.append(", mExemptionType=").append(this.mExemptionType);
        sb.append(", isGame=").append(this.isGame);
        sb.append(", subpackageInfoList=").append(this.subpackageInfoList);
        sb.append('}');
        return sb.toString();
    }
}
