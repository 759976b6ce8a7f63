/*
 * Reads Android system properties through reflection on the platform class
 * android.os.SystemProperties, as boolean, int or String values. Each public method repeats the
 * same two steps on every call: look up the class and the matching static method, then invoke it
 * with the key and, where given, the default. Nothing is cached or shared between calls except the
 * log tag. Failures in either step are caught and logged, so no method throws; each one returns a
 * fixed fallback instead, which callers must be ready for.
 */
package com.huawei.qgbase.util;

import com.huawei.qgbase.log.QGLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * system utils
 */
public class SystemPropertiesUtil {
    /**
     * Log tag shared by every error message; messages ending in 1 come from the lookup step, those
     * ending in 2 from the invoke step.
     */
    private static final String UTILS_TAG = "utils";

    /**
     * get boolean value
     * @param key string
     * @param def bool
     * @return bool
     */
    public static boolean getSystemPropertyBoolean(String key, boolean def) {
        // Fallback result: if the class or method cannot be found, or the call fails or returns a
        // non-Boolean, the method returns false whatever def was passed; def only reaches the
        // platform method.
        boolean ret = false;
        Class<?> systemProperties = null;
        Method getMethod = null;
        try {
            systemProperties = Class.forName("android.os.SystemProperties");
            getMethod = systemProperties.getDeclaredMethod("getBoolean",
                    new Class[]{String.class, boolean.class});
        } catch (ClassNotFoundException e) {
            QGLog.e(UTILS_TAG, "class not found.");
        } catch (NoSuchMethodException e) {
            QGLog.e(UTILS_TAG, "method not found.");
        } catch (Exception e) {
            QGLog.e(UTILS_TAG, "other error when getProperty1.");
        }
        // getMethod stays null whenever the lookup block threw, which skips the invoke step and
        // leaves ret at its fallback.
        if (getMethod != null) {
            try {
                // The target method is static, so Method.invoke ignores the receiver; def is
                // autoboxed into the argument array.
                Object retObj = getMethod.invoke(systemProperties, new Object[]{key, def});
                // The instanceof check also rejects a null result, so the unboxing cast below
                // cannot throw.
                if (retObj instanceof Boolean) {
                    ret = (boolean)retObj;
                }
            } catch (IllegalAccessException e) {
                QGLog.e(UTILS_TAG, "illegal access.");
            } catch (IllegalArgumentException e) {
                QGLog.e(UTILS_TAG, "illegal argument.");
            } catch (InvocationTargetException e) {
                QGLog.e(UTILS_TAG, "illegal invocation.");
            } catch (Exception e) {
                QGLog.e(UTILS_TAG, "other error when getProperty2.");
            }
        }
        return ret;
    }

    /**
     * get int value
     * @param key string
     * @param def int
     * @return int
     */
    public static int getSystemPropertyInt(String key, int def) {
        // Same flow as the boolean reader; on any failure the result is 0, not def, so a stored 0
        // and a failed lookup look the same to the caller.
        int ret = 0;
        Class<?> systemProperties = null;
        Method getMethod = null;
        try {
            systemProperties = Class.forName("android.os.SystemProperties");
            getMethod = systemProperties.getDeclaredMethod("getInt",
                    new Class[]{String.class, int.class});
        } catch (ClassNotFoundException e) {
            QGLog.e(UTILS_TAG, "class not found.");
        } catch (NoSuchMethodException e) {
            QGLog.e(UTILS_TAG, "method not found.");
        } catch (Exception e) {
            QGLog.e(UTILS_TAG, "other error when getProperty1.");
        }
        if (getMethod != null) {
            try {
                Object retObj = getMethod.invoke(systemProperties, new Object[]{key, def});
                if (retObj instanceof Integer) {
                    ret = (int) retObj;
                }
            } catch (IllegalAccessException e) {
                QGLog.e(UTILS_TAG, "illegal access.");
            } catch (IllegalArgumentException e) {
                QGLog.e(UTILS_TAG, "illegal argument.");
            } catch (InvocationTargetException e) {
                QGLog.e(UTILS_TAG, "illegal invocation.");
            } catch (Exception e) {
                QGLog.e(UTILS_TAG, "other error when getProperty2.");
            }
        }
        return ret;
    }

    /**
     * get String
     * @param key String
     * @return String
     */
    public static String systemPropertiesGet(String key) {
        Class mSystemProperties;
        Method mGetMethod;
        String value = null;

        try {
            mSystemProperties = Class.forName("android.os.SystemProperties");
            mGetMethod = mSystemProperties.getDeclaredMethod("get", String.class);
        } catch (ClassNotFoundException e) {
            QGLog.e(UTILS_TAG, "class not found.");
            // Both locals are declared without initializers, so every catch branch assigns null to
            // make them definitely assigned before the check below.
            mGetMethod = null;
            mSystemProperties = null;
        } catch (NoSuchMethodException e) {
            QGLog.e(UTILS_TAG, "method not found.");
            mSystemProperties = null;
            mGetMethod = null;
        } catch (Exception e) {
            QGLog.e(UTILS_TAG, "other error when getProperty1.");
            mGetMethod = null;
            mSystemProperties = null;
        }

        if (mGetMethod != null) {
            try {
                // The one-argument platform get returns an empty string for an unset key, so a
                // null result from this method comes from a reflection failure.
                Object retObj = mGetMethod.invoke(mSystemProperties, key);
                if (retObj instanceof String) {
                    value = (String) retObj;
                } else {
                    // Reached when the call returned a non-String, including null; value then
                    // stays null.
                    QGLog.e(UTILS_TAG, "mGetMethod is not String");
                }
            } catch (IllegalAccessException e) {
                QGLog.e(UTILS_TAG, "illegal access.");
            } catch (IllegalArgumentException e) {
                QGLog.e(UTILS_TAG, "illegal argument.");
            } catch (InvocationTargetException e) {
                QGLog.e(UTILS_TAG, "illegal invocation.");
            } catch (Exception e) {
                QGLog.e(UTILS_TAG, "other error when getProperty2.");
            }
        }

        return value;
    }

    /**
     * get String
     * @param key String
     * @param defValue String
     * @return String
     */
    public static String systemPropertiesGet(String key, String defValue) {
        Class mSystemProperties;
        Method mGetMethod;
        // Null is returned on any reflection failure, not defValue; defValue is only applied by
        // the platform method itself when the key is unset.
        String value = null;

        try {
            mSystemProperties = Class.forName("android.os.SystemProperties");
            mGetMethod = mSystemProperties.getDeclaredMethod("get", String.class, String.class);
        } catch (ClassNotFoundException e) {
            QGLog.e(UTILS_TAG, "class not found.");
            mGetMethod = null;
            mSystemProperties = null;
        } catch (NoSuchMethodException e) {
            QGLog.e(UTILS_TAG, "method not found.");
            mSystemProperties = null;
            mGetMethod = null;
        } catch (Exception e) {
            QGLog.e(UTILS_TAG, "other error when getProperty1.");
            mGetMethod = null;
            mSystemProperties = null;
        }

        if (mGetMethod != null) {
            try {
                Object retObj = mGetMethod.invoke(mSystemProperties, key, defValue);
                if (retObj instanceof String) {
                    value = (String) retObj;
                } else {
                    QGLog.e(UTILS_TAG, "mGetMethod is not String");
                }
            } catch (IllegalAccessException e) {
                QGLog.e(UTILS_TAG, "illegal access.");
            } catch (IllegalArgumentException e) {
                QGLog.e(UTILS_TAG, "illegal argument.");
            } catch (InvocationTargetException e) {
                QGLog.e(UTILS_TAG, "illegal invocation.");
            } catch (Exception e) {
                QGLog.e(UTILS_TAG, "other error when getProperty2.");
            }
        }

        return value;
    }
}
