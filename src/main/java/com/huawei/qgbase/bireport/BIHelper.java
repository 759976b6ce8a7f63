package com.huawei.qgbase.bireport;

/**
 * BI上报配置
 */
public final class BIHelper {
    private static final Config CONFIG = new Config("QuickGamePlayable");

    private BIHelper() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * 上报通道配置
     */
    public static final class Config {
        private final String serviceTag;

        Config(String serviceTag) {
            this.serviceTag = serviceTag;
        }

        public String getServiceTag() {
            return serviceTag;
        }
    }
}
