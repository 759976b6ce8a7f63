package com.renberix.sdk.utils;

import com.renberix.sdk.strategy.AdStrategy;

/**
 * 广告源对应的适配器类，以及 SDK 接受的最低适配器版本
 */
public class AdapterFactory {
    /**
     * The oldest custom adapter API version this SDK still drives.
     */
    private static final int MIN_CUSTOM_ADAPTER_VERSION = 1;

    /**
     * The oldest built-in adapter version this SDK still drives.
     */
    private static final int MIN_ADAPTER_VERSION = 1;

    /**
     * @return the adapter class named in the source's config, empty when none is
     */
    public static String getAdapterClassName(AdStrategy strategy) {
        return strategy.getAdapterClassName();
    }

    public static int getMinCustomAdapterVersion() {
        return MIN_CUSTOM_ADAPTER_VERSION;
    }

    public static int getMinAdapterVersion(int channelId) {
        return MIN_ADAPTER_VERSION;
    }
}
