/*
 * Builds the explicit Intent a desktop shortcut uses to open a fast game. It sets a fixed action
 * and the default category, targets the named activity inside the calling app's own package, and
 * copies the shortcut data's app id, package, deep link, detail URL, icon URL and name into
 * extras.
 */
package com.huawei.qgplayablebusiness;

import android.content.Context;
import android.content.Intent;

/**
 * Rpk 小游戏快应用导入桌面 Intent 工厂
 */
public final class RpkShortcutIntentFactory {

    public static Intent buildShortcutIntent(Context context, ShortcutData shortcutData, String activityName) {
        Intent intent = new Intent("com.huawei.fastapp.app.RpkShortAction");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setClassName(context.getPackageName(), activityName);
        intent.putExtra("rpk_load_app_id", shortcutData.appId);
        intent.putExtra("rpk_load_package", shortcutData.packageName);
        // The source joins the fixed shortcut_api tag and the deep link with a pipe, so a deep
        // link "x" gives "shortcut_api|x". The deep link is also sent alone in its own extra.
        intent.putExtra("rpk_load_source", "shortcut_api|" + shortcutData.deepLink);
        intent.putExtra("rpk_load_deeplink", shortcutData.deepLink);
        intent.putExtra("rpk_load_type", "fastgame");
        intent.putExtra("rpk_show_detail_url", shortcutData.detailUrl);
        intent.putExtra("rpk_load_icon_url", shortcutData.iconUrl);
        intent.putExtra("rpk_load_name", shortcutData.name);
        return intent;
    }
}
