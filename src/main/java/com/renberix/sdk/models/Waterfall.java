package com.renberix.sdk.models;

import org.json.JSONObject;

/**
 * 广告位的瀑布流配置的标识：策略、规则和 A/B 实验
 */
public class Waterfall {
    public final String strategy_id;
    public final String rule_id;
    public final StrategyWaterfall strategy_waterfall;

    /**
     * @param placement the placement's config: "strategy_id", "rule_id", "ab_flag", "experiment_id",
     *                  "sub_experiment_id", all optional
     */
    public Waterfall(JSONObject placement) {
        strategy_id = placement.optString("strategy_id");
        rule_id = placement.optString("rule_id");
        strategy_waterfall = new StrategyWaterfall(placement.optInt("ab_flag"), placement.optString("experiment_id"),
                placement.optString("sub_experiment_id"));
    }

    public static class StrategyWaterfall {
        public final int ab_flag;
        public final String experiment_id;
        public final String sub_experiment_id;

        StrategyWaterfall(int ab_flag, String experiment_id, String sub_experiment_id) {
            this.ab_flag = ab_flag;
            this.experiment_id = experiment_id;
            this.sub_experiment_id = sub_experiment_id;
        }
    }
}
