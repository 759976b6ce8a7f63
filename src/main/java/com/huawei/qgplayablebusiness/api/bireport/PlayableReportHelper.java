/*
 * Sends playable-trial analytics events. Each public method takes a Context and a
 * BasePlayableInfo, checks them, and copies the info's subpackage name, referrer, gepInfo and game
 * package name into an ordered map under the key constants below. Some methods also add the page
 * type, play time or start result. The map goes to HiAnalyticsManager with the BIHelper config, or
 * to QuickGameStartAnalyticsHelper for the start result. Every method is static, and none keeps
 * state between calls.
 */
package com.huawei.qgplayablebusiness.api.bireport;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.qgbase.bireport.BIHelper;
import com.huawei.qgbase.bireport.HiAnalyticsManager;
import com.huawei.qgbase.bireport.QuickGameStartAnalyticsHelper;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 试玩相关bi数据上报
 *
 */
public class PlayableReportHelper {
    private static final String TAG = "PlayableReportHelper";

    private static final String GEPINFO_KEY = "gepInfo";

    /**
     * Keys for the event maps. Each report uses only some of them, and the maps share the
     * referrer, gepInfo and package name fields.
     */
    private static final String SUBPACKAGENAME_KEY = "subpackageName";
    private static final String REFERRER_KEY = "referrer";
    private static final String PAGE_TYPE_KEY = "pageType";
    private static final String PACKAGENAME_KEY = "packageName";
    private static final String PLAY_TIME = "playTime";

    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String RESULT_KEY = "result";

    /**
     * 关闭按钮事件上报
     *
     * @param context 上下文
     * @param info 游戏试玩包属性
     */
    public static void reportClosePlayablePage(Context context, BasePlayableInfo info, String pageType,
        Integer playTime) {
        // Each check here logs a warning and returns, so no event is sent unless there is a
        // context, an info and a non-empty independent subpackage name.
        if (context == null) {
            QGLog.w(TAG, "context is null");
            return;
        }
        if (info == null) {
            QGLog.w(TAG, "playable info is null");
            return;
        }
        if (TextUtils.isEmpty(info.getIndependentSubpackageName())) {
            QGLog.w(TAG, "subpackageName is empty");
            return;
        }

        // LinkedHashMap keeps the put order, so the debug log below prints the fields in the same
        // order they were added.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(SUBPACKAGENAME_KEY, info.getIndependentSubpackageName());
        map.put(REFERRER_KEY, info.getReferrer());
        map.put(GEPINFO_KEY, info.getGepInfo());
        map.put(PAGE_TYPE_KEY, pageType);
        map.put(PACKAGENAME_KEY, info.getGamePackageName());
        // playTime is an Integer, so this calls String.valueOf(Object): 30 becomes "30", and null
        // becomes the four-letter text "null", not a missing value.
        map.put(PLAY_TIME, String.valueOf(playTime));
        // The event id is fixed here. The reportPlayableButton and reportPlayablePageOnShow
        // methods instead take it from the caller.
        HiAnalyticsManager.onEventAndReportWithoutUserExp(context, BIHelper.getConfig(), "1590500101",
            map);
        QGLog.d(TAG, "key: 1590500101, reportClosePlayablePage: " + map);
    }

    /**
     * 试玩页面按钮点击上报
     *
     * @param context 上下文
     * @param pageType 试玩页面类型，区分试玩页面，如：开屏活动
     * @param info 游戏试玩包属性
     * @param eventName 事件名
     */
    public static void reportPlayableButton(Context context, int pageType, BasePlayableInfo info, String eventName) {
        // Uses the same three checks as the close report, then sends the caller's eventName with
        // an int pageType that is turned into text.
        if (context == null) {
            QGLog.w(TAG, "context is null");
            return;
        }
        if (info == null) {
            QGLog.w(TAG, "playable info is null");
            return;
        }
        if (TextUtils.isEmpty(info.getIndependentSubpackageName())) {
            QGLog.w(TAG, "subpackageName is empty");
            return;
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put(PACKAGENAME_KEY, info.getGamePackageName());
        // For example, a pageType of 2 is stored as "2". Because the parameter is an int, it can
        // never be null here.
        map.put(PAGE_TYPE_KEY, String.valueOf(pageType));
        map.put(SUBPACKAGENAME_KEY, info.getIndependentSubpackageName());
        map.put(REFERRER_KEY, info.getReferrer());
        map.put(GEPINFO_KEY, info.getGepInfo());
        HiAnalyticsManager.onEventAndReportWithoutUserExp(context, BIHelper.getConfig(), eventName, map);
        QGLog.d(TAG, "playable click button report " + map + ", eventId: " + eventName);
    }

    /**
     * 游戏首屏渲染上报
     *
     * @param context 上下文
     * @param info 游戏试玩包属性
     */
    public static void reportPlayableGameFirstRendered(Context context, BasePlayableInfo info) {
        // Sends the four shared fields only, with no page type or play time, under its own fixed
        // event id.
        if (context == null) {
            QGLog.w(TAG, "context is null");
            return;
        }
        if (info == null) {
            QGLog.w(TAG, "context or subpackageName is empty");
            return;
        }
        if (TextUtils.isEmpty(info.getIndependentSubpackageName())) {
            QGLog.w(TAG, "subpackageName is empty");
            return;
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put(SUBPACKAGENAME_KEY, info.getIndependentSubpackageName());
        map.put(REFERRER_KEY, info.getReferrer());
        map.put(GEPINFO_KEY, info.getGepInfo());
        map.put(PACKAGENAME_KEY, info.getGamePackageName());
        HiAnalyticsManager.onEventAndReportWithoutUserExp(context, BIHelper.getConfig(),
            "1590700101", map);
        QGLog.d(TAG, "key: 1590700101, reportPlayableGameFirstRender: " + map);
    }

    /**
     * 游戏试玩详情页展示
     *
     * @param context 上下文
     * @param info 游戏试玩包属性
     */
    public static void reportPlayablePageOnShow(Context context, BasePlayableInfo info, String eventName) {
        // Builds the same four fields as the first-render report, but the event id comes from the
        // caller's eventName.
        if (context == null) {
            QGLog.w(TAG, "context is null");
            return;
        }
        if (info == null) {
            QGLog.w(TAG, "context or subpackageName is empty");
            return;
        }
        if (TextUtils.isEmpty(info.getIndependentSubpackageName())) {
            QGLog.w(TAG, "subpackageName is empty");
            return;
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put(SUBPACKAGENAME_KEY, info.getIndependentSubpackageName());
        map.put(REFERRER_KEY, info.getReferrer());
        map.put(GEPINFO_KEY, info.getGepInfo());
        map.put(PACKAGENAME_KEY, info.getGamePackageName());
        HiAnalyticsManager.onEventAndReportWithoutUserExp(context, BIHelper.getConfig(), eventName, map);
        QGLog.d(TAG, "key: " + eventName + ", reportPlayablePageOnShow: " + map);

    }

    /**
     * Reports the result of starting a playable. Unlike the other methods, an empty subpackage
     * name does not stop the report.
     */
    public static void reportPlayableStartResultToBI(Context context, BasePlayableInfo basePlayableInfo,
        String eventId, String errorCode) {
        if (context == null) {
            QGLog.w(TAG, "context is null");
            return;
        }
        if (basePlayableInfo == null) {
            QGLog.w(TAG, "basePlayableInfo is empty");
            return;
        }

        String childPackageName;
        // An empty or null subpackage name is sent as the literal text "NULL" so the field is
        // never blank. For example, an empty name is stored as "NULL".
        if (TextUtils.isEmpty(basePlayableInfo.getIndependentSubpackageName())) {
            childPackageName = "NULL";
        } else {
            childPackageName = basePlayableInfo.getIndependentSubpackageName();
        }
        LinkedHashMap<String, String> nonUserExpertkeyValues = new LinkedHashMap<>();
        nonUserExpertkeyValues.put(SUBPACKAGENAME_KEY, childPackageName);
        nonUserExpertkeyValues.put(REFERRER_KEY, basePlayableInfo.getReferrer());
        nonUserExpertkeyValues.put(GEPINFO_KEY, basePlayableInfo.getGepInfo());
        // The caller's eventId is stored as the value of the result field, not used as the event
        // id.
        nonUserExpertkeyValues.put(RESULT_KEY, eventId);
        nonUserExpertkeyValues.put(ERROR_CODE_KEY, errorCode);
        nonUserExpertkeyValues.put(PACKAGENAME_KEY, basePlayableInfo.getGamePackageName());
        // Both event ids are fixed and are passed together to the start-analytics helper. Unlike
        // the other methods, no debug log is written.
        QuickGameStartAnalyticsHelper.reportDataWithoutUserExp(context, "1590600101", "2490100101",
            nonUserExpertkeyValues);
    }
}
