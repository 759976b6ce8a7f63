// Stand-in for the common library's client metadata (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

/**
 * What the SDK knows of the app and device it runs in: app version and device id.
 */
public class ClientMetadata {
    private static final ClientMetadata instance = new ClientMetadata();
    private static Context context;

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

    /**
     * Takes the user id; nothing reads it.
     */
    public static void setUserId(String id) {
    }

    /**
     * @return the device's Android id
     */
    public static String getUid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Takes the window insets; nothing reads them.
     */
    public void setWindInsets(WindowInsets insets) {
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
