/*
 * Logs each ad show as placement, channel and channel placement IDs through one shared instance,
 * and nothing here counts or limits shows.
 */
package com.renberix.sdk.strategy;

import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.FreEntity;

/**
 * 记录每个广告位、渠道广告位的展示（写入日志，没有频次限制）
 */
public class FreqLimitRecorder {
    private static final FreqLimitRecorder instance = new FreqLimitRecorder();

    public static FreqLimitRecorder getInstance() {
        return instance;
    }

    public void record(FreEntity entity) {
        // The IDs are joined with dashes, so an ID that contains a dash reads ambiguously.
        TBVivaLogUtil.i("show: " + entity.placementId + "-" + entity.channelId + "-" + entity.channelPlacementId);
    }
}
