/*
 * Fixed waterfall identifiers: the strategy, rule and experiment ids are empty strings and the A/B
 * flag is 0 in every instance.
 */
package com.renberix.sdk.models;

/**
 * 广告位的瀑布流配置的标识：策略、规则和 A/B 实验（配置里没有这些，都是空值）
 */
public class Waterfall {
    public final String strategy_id = "";
    public final String rule_id = "";
    public final StrategyWaterfall strategy_waterfall = new StrategyWaterfall();

    public static class StrategyWaterfall {
        public final int ab_flag = 0;
        public final String experiment_id = "";
        public final String sub_experiment_id = "";
    }
}
