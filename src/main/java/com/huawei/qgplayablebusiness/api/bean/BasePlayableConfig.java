/*
 * Holds the settings for one playable session as plain int fields with defaults: a non-immersive
 * page, the ad tip hidden, end-page button type 2, no reward time, a maximum play time of 30, and
 * muted. The setters accept any int and never check it against the constants declared here.
 */
package com.huawei.qgplayablebusiness.api.bean;

/**
 * 小游戏配置信息基类
 */
public class BasePlayableConfig {

    public static final int AD_TIP_HIDE = 0;

    public static final int AD_TIP_SHOW = 1;

    /**
     * End-page button types are numbered 0 to 2; the field default uses type 2.
     */
    public static final int END_PAGE_BTN_TYPE_0 = 0;

    public static final int END_PAGE_BTN_TYPE_1 = 1;

    public static final int END_PAGE_BTN_TYPE_2 = 2;

    public static final int DEFAULT_MAX_TIME = 30;

    public static final int PAGE_TYPE_NON_IMMERSIVE = 0;

    public static final int PAGE_TYPE_IMMERSIVE = 1;
    /**
     * 0表示非沉浸式,1表示沉浸式
     */
    private int pageType = PAGE_TYPE_NON_IMMERSIVE;
    /**
     * 是否显示广告标志.0:不显示;1:显示;默认不显示.
     */
    private int showAdTip = AD_TIP_HIDE;
    /**
     * 试玩结束页按钮类型, 默认是2
     */
    private int endPageBtn = END_PAGE_BTN_TYPE_2;
    /**
     * 奖励时间
     */
    private int rewardTime = 0;
    /**
     * 最大试玩时间, 默认是30
     */
    private int maxTime = DEFAULT_MAX_TIME;

    /**
     * 是否静音 默认静音
     */
    private int mute = 1;

    public int getEndPageBtn() {
        return endPageBtn;
    }

    public int getMaxTime() {
        return maxTime;
    }

    /**
     * Returns 1 (muted) unless changed. Unlike the other flags, no named constant covers its
     * values.
     */
    public int getMute() {
        return mute;
    }

    public int getPageType() {
        return pageType;
    }

    public int getRewardTime() {
        return rewardTime;
    }

    public int getShowAdTip() {
        return showAdTip;
    }

    public void setEndPageBtn(int endPageBtn) {
        this.endPageBtn = endPageBtn;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setRewardTime(int rewardTime) {
        this.rewardTime = rewardTime;
    }

    public void setShowAdTip(int showAdTip) {
        this.showAdTip = showAdTip;
    }
}
