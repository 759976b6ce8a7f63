/*
 * An analytics point for the outcome of sending a tracking URL: WindTracking fills event,
 * category, placement and ad type, and the setters add success, HTTP status and aggregation
 * fields.
 */
package com.renberix.sdk.point;

/**
 * 跟踪地址（tracking url）发送结果的打点
 */
public class PointEntityWMTrack extends PointEntity {

    /**
     * @param event the tracked ad event
     * @param category the point's category code
     */
    public static PointEntityWMTrack WindTracking(String event, String category, String placementId, String adType) {
        PointEntityWMTrack point = new PointEntityWMTrack();
        point.put("event", event);
        point.put("category", category);
        point.put("placement_id", placementId);
        point.put("ad_type", adType);
        return point;
    }

    public void setIs_success(String is_success) {
        put("is_success", is_success);
    }

    public void setAggr_channel_id(String aggr_channel_id) {
        put("aggr_channel_id", aggr_channel_id);
    }

    public void setAggr_appid(String aggr_appid) {
        put("aggr_appid", aggr_appid);
    }

    public void setAggr_placement_id(String aggr_placement_id) {
        put("aggr_placement_id", aggr_placement_id);
    }

    /**
     * Writes the same key WindTracking sets, so a later call replaces the placement id passed
     * there.
     */
    public void setPlacement_id(String placement_id) {
        put("placement_id", placement_id);
    }

    /**
     * The status is stored as text, so a 404 response has to be passed as "404".
     */
    public void setHttp_code(String http_code) {
        put("http_code", http_code);
    }
}
