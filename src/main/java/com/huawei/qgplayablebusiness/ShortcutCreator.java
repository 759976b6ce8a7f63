/*
 * Adds a home-screen shortcut for the item described by a ShortcutData. run() downloads the icon
 * from iconUrl, passes it through BitmapUtils to resize and round it, falls back to the bundled
 * launcher drawable, and picks the entry activity by host package. It then either asks
 * ShortcutManager to pin the shortcut on API level O and later, or sends the legacy
 * install-shortcut broadcast. In both paths the launch intent comes from RpkShortcutIntentFactory.
 */
package com.huawei.qgplayablebusiness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgbase.log.QGLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shortcut Creator
 */
public final class ShortcutCreator implements Runnable {
    public final Context context;
    public final ShortcutData shortcutData;

    /**
     * ShortcutCreator
     * @param contextArg context
     * @param shortcutDataArg shortcutData
     */
    public ShortcutCreator(Context contextArg, ShortcutData shortcutDataArg) {
        this.context = contextArg;
        this.shortcutData = shortcutDataArg;
    }

    /**
     * Performs a blocking network read, which Android rejects on the main thread, so this runnable
     * has to run on a worker thread.
     */
    @Override
    public void run() {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        // A null or malformed iconUrl surfaces as MalformedURLException, an IOException, so it is
        // logged like a failed download and bitmap stays null.
        try {
            URL url = new URL(shortcutData.iconUrl);
            URLConnection connection = url.openConnection();
            inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            QGLog.e("ShortCutManager", " Reqeust icon error");
        } catch (OutOfMemoryError e) {
            QGLog.e("ShortCutManager", " DecodeFile OutOfMemoryError");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    QGLog.e("ShortCutManager", "Input stream close error.");
                }
            }
        }
        // Falls back to the launcher icon when the downloaded icon is missing
        Bitmap shortcutIcon = BitmapUtils.stringToRoundedBitmap(context, BitmapUtils.bitmapToString(context, bitmap));
        if (shortcutIcon == null) {
            shortcutIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_fastapp_launcher);
        }
        // decodeResource can still return null, in which case no shortcut is requested at all.
        if (shortcutIcon == null) {
            QGLog.i("ShortCutManager", "shortcut icon Bitmap is null");
            return;
        }

        String activityName;
        // The chosen activity is used both for the shortcut intent and, on API level O and later,
        // as the ShortcutInfo activity.
        if ("com.petal.litegames".equals(context.getPackageName())) {
            activityName = "com.huawei.fastapp.app.processManager.RpkLoaderActivityEntry";
        } else {
            activityName = "com.huawei.qgplayablebusiness.view.rpkloader.RpkEntryActivity";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, shortcutData.shortcutId)
                .setShortLabel(shortcutData.shortLabel)
                .setIcon(Icon.createWithBitmap(shortcutIcon))
                .setIntent(RpkShortcutIntentFactory.buildShortcutIntent(context, shortcutData, activityName))
                .setActivity(new ComponentName(context.getPackageName(), activityName))
                .build();
            // The result is only logged; nothing else depends on it.
            boolean result = shortcutManager.requestPinShortcut(shortcutInfo, null);
            QGLog.i("ShortCutManager", "add shortcut result " + result);
        } else {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutData.shortLabel);
            // Extra for the legacy launcher broadcast that asks it not to add a second shortcut
            // with the same name.
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    RpkShortcutIntentFactory.buildShortcutIntent(context, shortcutData, activityName));
            context.sendBroadcast(shortcut);
        }
    }
}
