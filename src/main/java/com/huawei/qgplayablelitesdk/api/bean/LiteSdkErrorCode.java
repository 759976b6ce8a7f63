/*
 * Defines the lite SDK's public error codes, maps the base package's codes onto them, and supplies
 * an English message for each lite code. Callers first convert a base code with
 * convertBaseError2LiteSdkError and then pass the result, not the base code, to getMsg.
 */
package com.huawei.qgplayablelitesdk.api.bean;

import java.util.HashMap;
import java.util.Map;

public class LiteSdkErrorCode {
    public static final int UNKNOWN = -1;
    public static final int SUCCESS = 0;
    public static final int INNER_ERROR = 1;
    public static final int PACKAGE_NAME_INVALID = 2;
    public static final int SUBPACKAGE_NAME_INVALID = 3;
    public static final int RPK_TYPE_NOT_GAME = 4;
    public static final int SUBPACKAGE_SUFFIX_INVALID = 5;
    public static final int SUBPACKAGE_NOT_FOUND = 6;
    public static final int DEEPLINK_IS_EMPTY = 7;
    /**
     * Keyed by the lite codes above; filled once in the static block and only read afterwards.
     */
    private static final Map<Integer, String> ERRORS;

    static {
        ERRORS = new HashMap<>();
        ERRORS.put(UNKNOWN, "unknown error");
        ERRORS.put(SUCCESS, "success");
        ERRORS.put(INNER_ERROR, "internal error");
        ERRORS.put(PACKAGE_NAME_INVALID, "parameter packageName is invalid");
        ERRORS.put(SUBPACKAGE_NAME_INVALID, "parameter subpackageName is invalid");
        ERRORS.put(RPK_TYPE_NOT_GAME, "parameter packageName is not game.");
        ERRORS.put(SUBPACKAGE_SUFFIX_INVALID, "parameter subpackageName's suffix is rt which not support in LiteSDK");
        ERRORS.put(SUBPACKAGE_NOT_FOUND, "parameter subpackageName is not exist in RPK");
        ERRORS.put(DEEPLINK_IS_EMPTY, "input deepLink is empty");
    }

    /**
     * 把一般的错误转换成合适的错误码
     *
     * @param errorCode 基础包的错误码
     * @return 转换完的错误码
     */
    public static int convertBaseError2LiteSdkError(int errorCode) {
        // Base codes 4 to 7 shift down by two and 9 becomes 6; for example, base 9 gives
        // SUBPACKAGE_NOT_FOUND (6). DEEPLINK_IS_EMPTY is never produced by this mapping.
        switch (errorCode) {
            case 0:
                return SUCCESS;
            case 1:
            case 2:
            case 3:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return INNER_ERROR;
            case 4:
                return PACKAGE_NAME_INVALID;
            case 5:
                return SUBPACKAGE_NAME_INVALID;
            case 6:
                return RPK_TYPE_NOT_GAME;
            case 7:
                return SUBPACKAGE_SUFFIX_INVALID;
            case 9:
                return SUBPACKAGE_NOT_FOUND;
            // Negative codes and anything above 15 fall through to UNKNOWN (-1).
            default:
                return UNKNOWN;
        }
    }

    /**
     * 将错误码转换成文本
     *
     * @param errorCode 错误码
     * @return error字符串
     */
    public static String getMsg(int errorCode) {
        // Codes outside the map yield "unknown", while UNKNOWN itself yields "unknown error"; for
        // example, getMsg(6) returns the subpackage-not-exist message.
        return ERRORS.containsKey(errorCode) ? ERRORS.get(errorCode) : "unknown";
    }
}
