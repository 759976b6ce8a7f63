package com.renberix.sdk.utils;

import java.util.Random;

/**
 * 通知其他渠道时对价格打折用的随机百分比
 */
public class MUtil {
    private static final Random random = new Random();

    /**
     * @return a percentage from 90 to 99
     */
    public static int getRandom() {
        return 90 + random.nextInt(10);
    }

    /**
     * @return a percentage from 95 to 99
     */
    public static int getRandom95() {
        return 95 + random.nextInt(5);
    }
}
