/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers, and uses it to tell
 * whether that Activity is finishing or destroyed.
 */
package com.huawei.qgbase.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.huawei.qgbase.log.QGLog;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";


    // 从context中获取所属的Activity
    public static Activity getActivity(Context context) {
        // Stops at the first Activity found. Returns null when the wrapper chain ends without one,
        // such as with an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    // 判断acvitiy是否已经销毁
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = getActivity(context);
        // A context with no Activity behind it is reported as not destroyed.
        if (activity != null) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                QGLog.w(TAG, "activity has bean finished, cannot instance:" + activity);
                return true;
            }
        }
        return false;
    }
}
