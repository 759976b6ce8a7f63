/*
 * Holds a playable's display and timing options as six plain ints with defaults, and converts them
 * to and from BasePlayableConfig. Callers adjust an instance through its setters, and
 * LitePlayableInfo calls buildBasePlayableConfig on it when building the base info. The constants
 * list the intended values, but no setter checks ranges, so any int passes through unchanged.
 */
package com.huawei.qgplayablelitesdk.api.bean;

import com.huawei.qgplayablebusiness.api.bean.BasePlayableConfig;

public class PlayableConfig {
    /**
     * 无沉浸模式
     */
    public static final int PAGE_TYPE_NON_IMMERSIVE = 0;
    /**
     * 沉浸模式
     */
    public static final int PAGE_TYPE_IMMERSIVE = 1;
    /**
     * 广告标识：隐藏
     */
    public static final int AD_TIP_HIDE = 0;
    /**
     * 广告标识：显示
     */
    public static final int AD_TIP_SHOW = 1;
    /**
     * 玩起来试玩按钮类型 0
     */
    public static final int END_PAGE_BTN_TYPE_0 = 0;
    /**
     * 玩起来试玩按钮类型 1
     */
    public static final int END_PAGE_BTN_TYPE_1 = 1;
    /**
     * 玩起来试玩按钮类型 2，默认值
     */
    public static final int END_PAGE_BTN_TYPE_2 = 2;
    /**
     * 最大默认游玩时长
     */
    public static final int DEFAULT_MAX_TIME = 30;
    /**
     * A new instance, convertBasePlayableConfig(null), and LitePlayableInfo with no config set all
     * end up with these defaults: non-immersive, ad tip hidden, button type 2, reward time 0, max
     * time DEFAULT_MAX_TIME.
     */
    private int pageType = PAGE_TYPE_NON_IMMERSIVE;
    private int showAdTip = AD_TIP_HIDE;
    private int endPageBtn = END_PAGE_BTN_TYPE_2;
    private int rewardTime = 0;
    private int maxTime = DEFAULT_MAX_TIME;
    /**
     * 1 means muted, per getMute, so sound stays off unless setMute(0) is called.
     */
    private int mute = 1;

    /**
     * 转成 BasePlayableConfig
     *
     * @return BasePlayableConfig 非 null
     */
    public BasePlayableConfig buildBasePlayableConfig() {
        // All six fields are copied one to one; a field added here must also be added to
        // convertBasePlayableConfig or it will be lost on a round trip.
        BasePlayableConfig config = new BasePlayableConfig();
        config.setMaxTime(maxTime);
        config.setPageType(pageType);
        config.setRewardTime(rewardTime);
        config.setEndPageBtn(endPageBtn);
        config.setShowAdTip(showAdTip);
        config.setMute(mute);
        return config;
    }

    /**
     * 把Base包的basePlayableConfig转换为当前包所用的 PlayableConfig
     *
     * @param config BasePlayableConfig
     * @return PlayableConfig 非 null
     */
    public static PlayableConfig convertBasePlayableConfig(BasePlayableConfig config) {
        PlayableConfig liteConfig = new PlayableConfig();
        // A null base config returns defaults rather than null, which lets LitePlayableInfo
        // convert without its own null check.
        if (config == null) {
            return liteConfig;
        }
        // Every base value overwrites the default, including zeros; for example, a base maxTime of
        // 0 stays 0 instead of falling back to 30.
        liteConfig.setMaxTime(config.getMaxTime());
        liteConfig.setPageType(config.getPageType());
        liteConfig.setRewardTime(config.getRewardTime());
        liteConfig.setEndPageBtn(config.getEndPageBtn());
        liteConfig.setShowAdTip(config.getShowAdTip());
        liteConfig.setMute(config.getMute());
        return liteConfig;
    }

    /**
     * 获取玩起来试玩按钮
     *
     * @return 玩起来试玩按钮对应的常量
     */
    public int getEndPageBtn() {
        return endPageBtn;
    }

    /**
     * 获取最大游玩时间
     *
     * @return 最大游玩时间
     */
    public int getMaxTime() {
        return maxTime;
    }

    /**
     * get mute
     *
     * @return 1-mute, 0-not mute
     */
    public int getMute() {
        return mute;
    }

    /**
     * 获取页面类型
     *
     * @return 页面类型
     */
    public int getPageType() {
        return pageType;
    }

    /**
     * 获取激励时间
     *
     * @return 激励时间
     */
    public int getRewardTime() {
        return rewardTime;
    }

    /**
     * 获取是否显示广告标识
     *
     * @return 是否显示广告标识
     */
    public int getShowAdTip() {
        return showAdTip;
    }

    /**
     * 设置玩起来试玩按钮
     *
     * @param endPageBtn 玩起来试玩按钮
     */
    public void setEndPageBtn(int endPageBtn) {
        this.endPageBtn = endPageBtn;
    }

    /**
     * 设置最大游玩时间
     *
     * @param maxTime 最大游玩时间
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * 设置静音
     *
     * @param mute 静音
     */
    public void setMute(int mute) {
        this.mute = mute;
    }

    /**
     * 设置页面类型
     *
     * @param pageType 页面类型
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * 设置激励时间
     *
     * @param rewardTime 激励时间
     */
    public void setRewardTime(int rewardTime) {
        this.rewardTime = rewardTime;
    }

    /**
     * 设置是否显示广告标识
     *
     * @param showAdTip 是否显示广告标识
     */
    public void setShowAdTip(int showAdTip) {
        this.showAdTip = showAdTip;
    }
}
