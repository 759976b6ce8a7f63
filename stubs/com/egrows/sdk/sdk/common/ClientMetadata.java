// Stand-in for the common library's client metadata (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

/**
 * What the SDK knows of the app and device it runs in: app version, device id, user id, window insets.
 */
public class ClientMetadata {
    private static final ClientMetadata instance = new ClientMetadata();
    private static String userId;
    private static Context context;
    private WindowInsets windowInsets;

    public static ClientMetadata getInstance() {
        return instance;
    }

    /**
     * Keeps the application context the other values are read from.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * @return the device's Android id
     */
    public static String getUid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setWindInsets(WindowInsets insets) {
        windowInsets = insets;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
