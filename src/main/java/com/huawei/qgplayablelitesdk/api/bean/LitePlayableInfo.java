/*
 * Carries the identifiers and settings of one playable session in the lite SDK and converts them
 * to and from the base package's BasePlayableInfo. buildBasePlayableInfo copies the five fields
 * outward and hands the nested PlayableConfig to that class's own builder; convertBasePlayableInfo
 * does the reverse. Both directions tolerate null: a missing config is defaulted on the way out,
 * and a null base object yields an empty instance on the way in.
 */
package com.huawei.qgplayablelitesdk.api.bean;

import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;

public class LitePlayableInfo {
    private String gamePackageName;
    private String independentSubpackageName;
    private PlayableConfig playableConfig;
    /**
     * gepInfo and referrer are copied verbatim in both conversions; nothing here parses or checks
     * them.
     */
    private String gepInfo;
    private String referrer;

    /**
     * 构建 BasePlayableInfo
     *
     * @return 始终返回非空值
     */
    public BasePlayableInfo buildBasePlayableInfo() {
        BasePlayableInfo info = new BasePlayableInfo();
        info.setReferrer(referrer);
        info.setGepInfo(gepInfo);
        info.setGamePackageName(gamePackageName);
        info.setIndependentSubpackageName(independentSubpackageName);
        // A missing config is replaced by a default PlayableConfig (non-immersive, ad tip hidden,
        // button type 2, maxTime 30, muted) and stored in this field, so after the first build
        // getPlayableConfig returns that object instead of null.
        if (playableConfig == null) {
            playableConfig = new PlayableConfig();
        }
        // Each call builds a new BasePlayableConfig from the current int values, so later changes
        // to this config do not alter an info already returned.
        info.setPlayableConfig(playableConfig.buildBasePlayableConfig());
        return info;
    }

    /**
     * 把Base包的 BasePlayableInfo 转换为当前包所用的 LitePlayableInfo
     *
     * @param info BasePlayableInfo
     * @return LitePlayableInfo
     */
    public static LitePlayableInfo convertBasePlayableInfo(BasePlayableInfo info) {
        LitePlayableInfo liteInfo = new LitePlayableInfo();
        // A null input gives an instance whose fields are all null, including playableConfig;
        // buildBasePlayableInfo fills in the default config later.
        if (info == null) {
            return liteInfo;
        }
        liteInfo.setGamePackageName(info.getGamePackageName());
        liteInfo.setIndependentSubpackageName(info.getIndependentSubpackageName());
        // convertBasePlayableConfig never returns null, so a base info with a null config still
        // produces a non-null default PlayableConfig here.
        liteInfo.setPlayableConfig(PlayableConfig.convertBasePlayableConfig(info.getPlayableConfig()));
        liteInfo.setGepInfo(info.getGepInfo());
        liteInfo.setReferrer(info.getReferrer());
        return liteInfo;
    }

    /**
     * 获取游戏包名
     *
     * @return 游戏包名
     */
    public String getGamePackageName() {
        return gamePackageName;
    }

    /**
     * 获取AB分流参数
     *
     * @return AB分流参数
     */
    public String getGepInfo() {
        return gepInfo;
    }

    /**
     * 获取独立分包的名字
     *
     * @return 独立分包的名字
     */
    public String getIndependentSubpackageName() {
        return independentSubpackageName;
    }

    /**
     * 获取 PlayableConfig
     *
     * @return PlayableConfig
     */
    public PlayableConfig getPlayableConfig() {
        return playableConfig;
    }

    /**
     * 获取上报需要的参数
     *
     * @return 上报需要的参数
     */
    public String getReferrer() {
        return referrer;
    }

    /**
     * 设置游戏包名
     *
     * @param gamePackageName 游戏包名
     */
    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    /**
     * 设置AB分流需要的参数
     *
     * @param gepInfo AB分流需要的参数
     */
    public void setGepInfo(String gepInfo) {
        this.gepInfo = gepInfo;
    }

    /**
     * 设置独立分包的名字
     *
     * @param independentSubpackageName 独立分包的名字
     */
    public void setIndependentSubpackageName(String independentSubpackageName) {
        this.independentSubpackageName = independentSubpackageName;
    }

    /**
     * 设置 PlayableConfig
     *
     * @param playableConfig PlayableConfig
     */
    public void setPlayableConfig(PlayableConfig playableConfig) {
        this.playableConfig = playableConfig;
    }

    /**
     * 设置上报时使用的参数
     *
     * @param referrer 上报时需要的参数
     */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
