/*
 * Reads device facts from system properties, android.os.Build and the current resource
 * Configuration, and reads this app's own version from the PackageManager. Several property
 * getters try a vendor key first and use a second key only when the first is empty. The
 * manufacturer and the app version data are cached in static fields. Each version getter calls
 * initClientVersion first, which fills versionName, versionCode and versionNameTopThree together
 * and sets init only after a successful lookup, so a failed lookup leaves "" and 0 in place and is
 * retried on the next call.
 */
package com.huawei.qgbase.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.qgbase.log.QGLog;

import java.util.TimeZone;

/**
 * get device info.
 */
public class DeviceUtils {
    /**
     * Milliseconds in one minute; turns the raw zone offset into whole minutes.
     */
    private static final int MILLIS_TO_MINUTES = 60 * 1000;

    private static final int MINUTES_TO_HOURS = 60;

    /**
     * Minimum width of the hour and minute fields in the zone string, reached with leading zeros.
     */
    private static final int TIME_DIGITS = 2;

    private static final String TAG = "DeviceInfoUtil";

    /**
     * First three dot-separated parts of versionName, set by initClientVersion; stays "" until
     * that succeeds.
     */
    private static String versionNameTopThree = "";

    private static int versionCode;

    /**
     * True once a PackageInfo has been read; read and written only inside the synchronized
     * initClientVersion.
     */
    private static boolean init;

    /**
     * Cached manufacturer property; re-queried on each call while it is null or empty.
     */
    private static String manufacturer;

    private static String versionName = "";

    /**
     * get buildPlatformVersion
     *
     * @return buildPlatformVersion
     */
    public static String getBuildPlatformVersion() {
        return SystemPropertiesUtil.systemPropertiesGet("hw_sc.build.platform.version");
    }

    /**
     * get displayVersion
     *
     * @return displayVersion
     */
    public static String getDisplayId() {
        // Prefers the vendor display id and uses the generic build display id only when the first
        // is null or empty.
        String displayId = SystemPropertiesUtil.systemPropertiesGet("ro.huawei.build.display.id");
        if (TextUtils.isEmpty(displayId)) {
            displayId = SystemPropertiesUtil.systemPropertiesGet("ro.build.display.id");
        }
        return displayId;
    }

    /**
     * get extChannel
     *
     * @return extChannel
     */
    public static String getExtChannel() {
        return SystemPropertiesUtil.systemPropertiesGet("ro.build.2b2c.partner.ext_channel");
    }

    /**
     * get gsm.sim.operator.numeric
     *
     * @return gsm.sim.operator.numeric
     */
    public static String getGsmSimOperatorNumeric() {
        return SystemPropertiesUtil.systemPropertiesGet("gsm.sim.operator.numeric");
    }

    /**
     * get gsm.operator.numeric
     *
     * @return gsm.operator.numeric
     */
    public static String getGsmOperatorNumeric() {
        return SystemPropertiesUtil.systemPropertiesGet("gsm.operator.numeric");
    }

    /**
     * get timeZone
     *
     * @return timeZone
     */
    public static String getTimeZone() {
        try {
            // Any exception while building the GMT string makes this return null rather than
            // propagate.
            return createGmtTimeZoneString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * get fold disp
     *
     * @return fold disp
     */
    public static String getFoldDisp() {
        // Uses the second fold property when the first is null or empty, then logs the chosen
        // value.
        String foldDisp = SystemPropertiesUtil.systemPropertiesGet("ro.config.hw_fold_disp");
        if (TextUtils.isEmpty(foldDisp)) {
            foldDisp = SystemPropertiesUtil.systemPropertiesGet("msc.config.fold_disp");
        }
        QGLog.d(TAG, "foldDisp " + foldDisp);
        return foldDisp;
    }

    /**
     * get deviceName
     *
     * @return deviceName
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * get language
     * return language
     * @param context context
     * @return language
     */
    public static String getLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Joins language and country with an underscore, e.g. "en" and "US" give "en_US"; with no
        // country the result ends in "_", as in "en_".
        return config.locale.getLanguage() + "_" + config.locale.getCountry();
    }

    /**
     * get os
     * return os
     * @return os
     */
    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * get clientVersionName
     *
     * @param context context
     * @return clientVersionName
     */
    public static String getVersionName(Context context) {
        // Returns "" until a PackageInfo lookup has succeeded once.
        initClientVersion(context);
        return versionName;
    }

    /**
     * get clientVersionCode
     *
     * @param context context
     * @return clientVersionCode
     */
    public static int getVersionCode(Context context) {
        initClientVersion(context);
        return versionCode;
    }

    /**
     * get three version name.
     *
     * @param context Context
     * @return package name
     */
    public static String getVersionNameTopThree(Context context) {
        initClientVersion(context);
        return versionNameTopThree;
    }

    /**
     * judge landscape
     *
     * @param context Context
     * @return is landscape
     */
    public static boolean isLandscape(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        return conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * 表示是否是Honor 设备
     *
     * @return 是否是Honor设备
     */
    public static boolean isHonorDevice() {
        // The literal is the receiver, so a null manufacturer yields false instead of throwing;
        // case is ignored.
        return "HONOR".equalsIgnoreCase(getManufacturer());
    }

    /**
     * 表示是否是华为设备
     *
     * @return 是否是华为设备
     */
    public static boolean isHuaweiDevice() {
        return "HUAWEI".equalsIgnoreCase(getManufacturer());
    }

    /**
     * 表示是否是华为或者是荣耀设备
     *
     * @return 是否是华为或荣耀设备
     */
    public static boolean isHuaweiOrHonor() {
        return isHuaweiDevice() || isHonorDevice();
    }


    /**
     * get emuiApiLevel
     *
     * @return emuiApiLevel
     */
    public static String getEmuiApiLevel() {
        String emuiApiLevel = SystemPropertiesUtil.systemPropertiesGet("ro.build.hw_emui_api_level");
        if (TextUtils.isEmpty(emuiApiLevel)) {
            emuiApiLevel = SystemPropertiesUtil.systemPropertiesGet("ro.build.magic_api_level");
        }
        return emuiApiLevel;
    }

    /**
     * get emuiVersion
     *
     * @return emuiVersion
     */
    public static String getEmuiVersion() {
        String emuiVersion = SystemPropertiesUtil.systemPropertiesGet("ro.build.version.emui");
        if (TextUtils.isEmpty(emuiVersion)) {
            emuiVersion = SystemPropertiesUtil.systemPropertiesGet("ro.build.version.magic");
        }
        return emuiVersion;
    }

    /**
     * get phoneType
     *
     * @return phoneType
     */
    public static String getPhoneType() {
        // Passes an explicit empty default to the property reader, unlike the other getters here.
        return SystemPropertiesUtil.systemPropertiesGet("ro.logsystem.usertype", "");
    }

    /**
     * Left-pads a non-negative value with zeros to TIME_DIGITS characters: 5 becomes "05" and 30
     * stays "30"; a value of three or more digits is appended unpadded because the loop count is
     * then zero or negative.
     */
    private static void appendTimeZoneNumber(StringBuilder sb, int value) {
        String stringValue = Integer.toString(value);
        for (int i = 0; i < TIME_DIGITS - stringValue.length(); ++i) {
            sb.append('0');
        }
        sb.append(stringValue);
    }

    /**
     * getOffset includes any daylight saving in effect now, so the result can change during the
     * year. The sign is split off first so that division and remainder work on a non-negative
     * count: +5:30 is 19800000 ms, 330 minutes, giving "GMT+05:30"; -3:30 is -210 minutes, giving
     * "GMT-03:30". Capacity 9 is the length of "GMT+hh:mm".
     */
    private static String createGmtTimeZoneString() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(System.currentTimeMillis());
        offset = offset / MILLIS_TO_MINUTES;
        char sign = '+';
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        }
        StringBuilder tzBuilder = new StringBuilder(9);
        tzBuilder.append("GMT");
        tzBuilder.append(sign);
        appendTimeZoneNumber(tzBuilder, offset / MINUTES_TO_HOURS);
        tzBuilder.append(':');
        appendTimeZoneNumber(tzBuilder, offset % MINUTES_TO_HOURS);
        return tzBuilder.toString();
    }

    /**
     * Queries the property only while the cached value is empty, but logs it on every call.
     */
    private static String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = SystemPropertiesUtil.systemPropertiesGet("ro.product.manufacturer");
        }
        QGLog.d(TAG, "getManufacturer:" + manufacturer);
        return manufacturer;
    }

    private static String getTop3Name(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        int dotCount = 0;

        int i = 0;
        while (i < packageName.length()) {
            if (dotCount >= 3) {
                break;
            }
            if (packageName.charAt(i) == '.') {
                dotCount++;
            }
            i++;
        }

        if (3 == dotCount) {
            packageName = packageName.substring(0, i - 1);
        }
        return packageName;
    }

    /**
     * Synchronized so concurrent first callers do not both query the PackageManager or see
     * half-filled fields. If the package declares no version name, versionNameTopThree becomes ""
     * while versionName becomes null. Any exception, such as an unknown package name, is logged
     * and leaves init false so the next call tries again.
     */
    private static synchronized void initClientVersion(Context context) {
        if (init) {
            return;
        }
        try {
            PackageInfo clientPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (clientPackageInfo != null) {
                versionNameTopThree = getTop3Name(clientPackageInfo.versionName);
                versionCode = clientPackageInfo.versionCode;
                versionName = clientPackageInfo.versionName;
                init = true;
            } else {
                QGLog.e(TAG, "can not find PackageInfo");
            }
        } catch (Exception e) {
            QGLog.e(TAG, "can not find PackageInfo");
        }
    }
}
