/*
 * Keeps one reward video show's verification request body, its show and reward URLs, and whether
 * the show was reported.
 */
package com.renberix.sdk.bidding;

import org.json.JSONObject;

/**
 * 激励视频一次展示的服务端校验记录：请求体、展示与奖励校验地址、展示上报状态
 */
class ShowRecord {
    private final JSONObject body;
    private final String showUrl;
    private final String rewardUrl;
    /**
     * Starts at 0 because int fields default to zero, so a new record counts as not yet reported.
     */
    private int showState;

    ShowRecord(JSONObject body, String showUrl, String rewardUrl) {
        this.body = body;
        this.showUrl = showUrl;
        this.rewardUrl = rewardUrl;
    }

    JSONObject getBody() {
        return body;
    }

    String getShowUrl() {
        return showUrl;
    }

    String getRewardUrl() {
        return rewardUrl;
    }

    /**
     * @return 1 once the show has been reported, else 0
     */
    int getShowState() {
        return showState;
    }

    void setShowState(int showState) {
        this.showState = showState;
    }
}
