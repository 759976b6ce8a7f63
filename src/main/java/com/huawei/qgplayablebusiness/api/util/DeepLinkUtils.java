/*
 * Parses a playable deep link into a BasePlayableInfo with its config attached, chooses which
 * full-game deep link to use, and opens it with an ACTION_VIEW intent. A missing or malformed
 * piece falls back to a default or an empty value and is logged; none of these methods throws for
 * such input.
 */
package com.huawei.qgplayablebusiness.api.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.qgbase.log.QGLog;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableConfig;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;
import com.huawei.qgplayablebusiness.api.bean.simplegameinfo.SimpleGameInfo;

/**
 * 试玩deeplink工具类
 */
public final class DeepLinkUtils {
    private static final String TAG = "DeepLinkUtils";

    private DeepLinkUtils() {
    }

    /**
     * 解析试玩deeplink：hap://app/{游戏包名}?subpackageName=&gepInfo=&referrer=，
     * 可带试玩配置参数rewardTime、maxTime
     *
     * @param liteGamesDeepLink 试玩deeplink
     * @return 始终返回非空值，无法解析的deeplink得到空的游戏包名
     */
    public static BasePlayableInfo parseLiteGamesDeepLink(String liteGamesDeepLink) {
        BasePlayableInfo info = new BasePlayableInfo();
        BasePlayableConfig config = new BasePlayableConfig();
        info.setPlayableConfig(config);
        Uri uri = Uri.parse(liteGamesDeepLink);
        // With no path segment there is no game package, so the info returns with only its default
        // config attached.
        if (uri.getPathSegments().isEmpty()) {
            QGLog.w(TAG, "deepLink has no game package");
            return info;
        }
        info.setGamePackageName(uri.getPathSegments().get(0));
        info.setIndependentSubpackageName(uri.getQueryParameter("subpackageName"));
        info.setGepInfo(uri.getQueryParameter("gepInfo"));
        info.setReferrer(uri.getQueryParameter("referrer"));
        // Each setting starts from the config's own default and is replaced only by a parseable
        // integer, so "rewardTime=abc" keeps the default.
        config.setRewardTime(getIntParameter(uri, "rewardTime", config.getRewardTime()));
        config.setMaxTime(getIntParameter(uri, "maxTime", config.getMaxTime()));
        return info;
    }

    /**
     * 完整游戏的deeplink：优先用媒体传入的，否则用游戏简要信息里的
     *
     * @param info 试玩信息
     * @param simpleGameInfo 游戏简要信息，未查到时为null
     * @return 完整游戏的deeplink，可能为空
     */
    public static String getFullPackageDeepLink(BasePlayableInfo info, SimpleGameInfo simpleGameInfo) {
        // The host-supplied link wins whenever it is non-empty. When there is no game info, the
        // host link is returned even if it is empty.
        if (!TextUtils.isEmpty(info.getFullPackageDeepLink()) || simpleGameInfo == null) {
            return info.getFullPackageDeepLink();
        }
        return simpleGameInfo.getDeeplink();
    }

    /**
     * 通过deeplink拉起完整游戏
     *
     * @param context 上下文
     * @param deepLink 完整游戏的deeplink
     */
    public static void startDeepLink(Context context, String deepLink) {
        if (TextUtils.isEmpty(deepLink)) {
            QGLog.w(TAG, "full package deepLink is empty");
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        } catch (ActivityNotFoundException e) {
            QGLog.w(TAG, "no app opens " + deepLink);
        }
    }

    private static int getIntParameter(Uri uri, String key, int defaultValue) {
        String value = uri.getQueryParameter(key);
        // An absent or empty value falls back to the default silently; only a non-numeric value
        // logs a warning.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            QGLog.w(TAG, "invalid " + key + ": " + value);
            return defaultValue;
        }
    }
}
