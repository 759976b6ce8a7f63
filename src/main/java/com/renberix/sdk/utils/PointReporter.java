/*
 * Builds an analytics point with the common request and source fields filled in, lets the caller's
 * callback add more fields, then commits it. Both report methods go through newPoint and then
 * commit, so the common fields are set before the callback runs and the callback runs before the
 * commit. reportError also adds scene and error fields ahead of the callback.
 */
package com.renberix.sdk.utils;

import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.strategy.AdStrategy;

/**
 * 上报打点：填好请求与广告源的公共字段，调用方补充字段后提交
 */
public class PointReporter {

    public interface PointExtraCallback {
        void onAddExtra(Object point);
    }

    /**
     * @param strategy the source the point is about, null for none
     */
    public static void report(String category, TBVivaAdRequest request, AdStrategy strategy, PointExtraCallback callback) {
        commit(newPoint(category, request, strategy), callback);
    }

    public static void reportError(String category, String scene, TBVivaAdRequest request, AdStrategy strategy, int errorCode,
                                   String externalErrorCode, String errorMessage, PointExtraCallback callback) {
        PointEntityWind point = newPoint(category, request, strategy);
        // The error code is stored as text, like the ad type and channel id.
        point.put("scene", scene);
        point.put("error_code", String.valueOf(errorCode));
        point.put("external_error_code", externalErrorCode);
        point.put("error_message", errorMessage);
        commit(point, callback);
    }

    /**
     * @param request null when the load was refused for having none
     */
    private static PointEntityWind newPoint(String category, TBVivaAdRequest request, AdStrategy strategy) {
        PointEntityWind point = new PointEntityWind();
        point.put("category", category);
        // Without a request, no placement, ad type or load id is set.
        if (request != null) {
            point.put("placement_id", request.getPlacementId());
            point.put("ad_type", String.valueOf(request.getAdType()));
            point.setLoad_id(request.getLoadId());
        }
        // A null source leaves the channel fields and eCPM unset.
        if (strategy != null) {
            point.put("channel_id", String.valueOf(strategy.getChannelId()));
            point.put("channel_placement_id", strategy.getPlacementId());
            point.setEcpm(strategy.getEcpm());
        }
        return point;
    }

    private static void commit(PointEntityWind point, PointExtraCallback callback) {
        // The callback must not be null, and it runs before commit so the fields it adds are sent.
        callback.onAddExtra(point);
        point.commit();
    }
}
