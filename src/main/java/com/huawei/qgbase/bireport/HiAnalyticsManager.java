package com.huawei.qgbase.bireport;

import android.content.Context;

import com.huawei.qgbase.log.QGLog;

import java.util.Map;

/**
 * BI事件上报：事件记入日志
 */
public final class HiAnalyticsManager {
    private static final String TAG = "HiAnalyticsManager";

    private HiAnalyticsManager() {
    }

    /**
     * 上报不含用户体验数据的事件
     *
     * @param context 上下文
     * @param serviceTag 上报通道的服务标签
     * @param eventId 事件id
     * @param values 事件数据
     */
    public static void onEventAndReportWithoutUserExp(Context context, String serviceTag, String eventId,
        Map<String, String> values) {
        QGLog.i(TAG, "[" + serviceTag + "] " + context.getPackageName() + " event " + eventId
            + ": " + values);
    }
}
