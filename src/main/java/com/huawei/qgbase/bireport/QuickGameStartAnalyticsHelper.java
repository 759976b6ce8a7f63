/*
 * Reports one start result twice on the channel tag from BIHelper, first under the playable event
 * id and then under the quick-game start event id. Both reports pass the same values map to
 * HiAnalyticsManager, which only writes each event to the log.
 */
package com.huawei.qgbase.bireport;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * 快游戏启动结果上报：同一数据按试玩事件和快游戏启动事件各报一次
 */
public final class QuickGameStartAnalyticsHelper {
    private QuickGameStartAnalyticsHelper() {
    }

    /**
     * 上报启动结果
     *
     * @param context 上下文
     * @param eventId 试玩事件id
     * @param startEventId 快游戏启动事件id
     * @param values 事件数据
     */
    public static void reportDataWithoutUserExp(Context context, String eventId, String startEventId,
        LinkedHashMap<String, String> values) {
        HiAnalyticsManager.onEventAndReportWithoutUserExp(context, BIHelper.getConfig(), eventId, values);
        HiAnalyticsManager.onEventAndReportWithoutUserExp(context, BIHelper.getConfig(), startEventId, values);
    }
}
