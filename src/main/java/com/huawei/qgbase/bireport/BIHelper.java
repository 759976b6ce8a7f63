/*
 * Supplies the fixed service tag that names the channel analytics events are reported through.
 */
package com.huawei.qgbase.bireport;

/**
 * BI上报配置
 */
public final class BIHelper {
    private BIHelper() {
    }

    /**
     * 上报通道配置
     *
     * @return 上报通道的服务标签
     */
    public static String getConfig() {
        return "QuickGamePlayable";
    }
}
