/*
 * An analytics point for the ad flow, with one setter per field. Each setter stores its string
 * value through put under a key spelled like the setter's name after "set", such as ecpm for
 * setEcpm, and a second call for the same field replaces the first value. Only
 * sdk_operation_bid_type can be read back through a typed getter; other fields are read through
 * get. Nothing here converts or checks values, so numbers, flags and ids arrive already as
 * strings.
 */
package com.renberix.sdk.point;

/**
 * 广告流程打点（请求、加载、就绪、展示、点击、关闭、错误等）
 */
public class PointEntityWind extends PointEntity {

    public String getSdk_operation_bid_type() {
        // Returns null until setSdk_operation_bid_type has stored a value.
        return get("sdk_operation_bid_type");
    }

    public void setLoad_model(String load_model) {
        put("load_model", load_model);
    }

    public void setExecution_scene(String execution_scene) {
        put("execution_scene", execution_scene);
    }

    public void setConcurrent_count(String concurrent_count) {
        put("concurrent_count", concurrent_count);
    }

    public void setSub_category(String sub_category) {
        put("sub_category", sub_category);
    }

    /**
     * Stored as text; no arithmetic with the ecpm happens here.
     */
    public void setExchange_rate(String exchange_rate) {
        put("exchange_rate", exchange_rate);
    }

    public void setCurrency_coefficient(String currency_coefficient) {
        put("currency_coefficient", currency_coefficient);
    }

    public void setScene_id(String scene_id) {
        put("scene_id", scene_id);
    }

    public void setScene_desc(String scene_desc) {
        put("scene_desc", scene_desc);
    }

    public void setHb_id(String hb_id) {
        put("hb_id", hb_id);
    }

    public void setSub_experiment_id(String sub_experiment_id) {
        put("sub_experiment_id", sub_experiment_id);
    }

    public void setRule_id(String rule_id) {
        put("rule_id", rule_id);
    }

    /**
     * Flags are strings too, so whatever text the caller passes, such as "1" or "true", is
     * committed unchanged.
     */
    public void setIs_out_sdk(String is_out_sdk) {
        put("is_out_sdk", is_out_sdk);
    }

    public void setGroup_id(String group_id) {
        put("group_id", group_id);
    }

    public void setExperiment_id(String experiment_id) {
        put("experiment_id", experiment_id);
    }

    /**
     * The price is kept as given, so "1.50" and "1.5" stay distinct strings in the committed JSON.
     */
    public void setEcpm(String ecpm) {
        put("ecpm", ecpm);
    }

    public void setAb_test(String ab_test) {
        put("ab_test", ab_test);
    }

    public void setWin_platform(String win_platform) {
        put("win_platform", win_platform);
    }

    public void setTraffic_weight(String traffic_weight) {
        put("traffic_weight", traffic_weight);
    }

    public void setStrategy_stage(String strategy_stage) {
        put("strategy_stage", strategy_stage);
    }

    public void setSdk_operation_bid_type(String sdk_operation_bid_type) {
        put("sdk_operation_bid_type", sdk_operation_bid_type);
    }

    public void setReward_action(String reward_action) {
        put("reward_action", reward_action);
    }

    /**
     * This and the other filters setters each write their own key, so setting one does not clear
     * another.
     */
    public void setPldempty_filters(String pldempty_filters) {
        put("pldempty_filters", pldempty_filters);
    }

    public void setPlatform_trans_id(String platform_trans_id) {
        put("platform_trans_id", platform_trans_id);
    }

    public void setNetwork_version(String network_version) {
        put("network_version", network_version);
    }

    public void setLoading_filters(String loading_filters) {
        put("loading_filters", loading_filters);
    }

    public void setLoad_type(String load_type) {
        put("load_type", load_type);
    }

    /**
     * A count such as 3 has to be passed as "3".
     */
    public void setLoad_count(String load_count) {
        put("load_count", load_count);
    }

    public void setInterval_filters(String interval_filters) {
        put("interval_filters", interval_filters);
    }

    public void setInit_filters(String init_filters) {
        put("init_filters", init_filters);
    }

    public void setHigher_price(String higher_price) {
        put("higher_price", higher_price);
    }

    public void setGdpr_filters(String gdpr_filters) {
        put("gdpr_filters", gdpr_filters);
    }

    public void setFeed_cnt(String feed_cnt) {
        put("feed_cnt", feed_cnt);
    }

    /**
     * Stored as a single string; a structured value must be serialised by the caller, since commit
     * writes it as a plain JSON string.
     */
    public void setCustom_info(String custom_info) {
        put("custom_info", custom_info);
    }

    public void setCall_source(String call_source) {
        put("call_source", call_source);
    }

    public void setAdapter_version(String adapter_version) {
        put("adapter_version", adapter_version);
    }

    public void setAd_position_custom_info(String ad_position_custom_info) {
        put("ad_position_custom_info", ad_position_custom_info);
    }

    public void setIs_enter_sdk(String is_enter_sdk) {
        put("is_enter_sdk", is_enter_sdk);
    }
}
