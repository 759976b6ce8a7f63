package com.huawei.qgplayablelitesdk.api.bean;

import java.io.Serializable;

/**
 * Result of a playable request. All fields are String or int, so instances serialize without extra
 * handling.
 */
public class PlayableResult implements Serializable {
    private String gamePackageName;
    private String independentSubpackageName;
    private int result;
    /**
     * An unset errorCode reads as 0, the same value as LiteSdkErrorCode.SUCCESS. result and
     * errorCode both default to 0 until they are set.
     */
    private int errorCode;

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取游戏的包名
     *
     * @return 游戏的包名
     */
    public String getGamePackageName() {
        return gamePackageName;
    }

    /**
     * 获取独立分包的名字
     *
     * @return 独立分包的名字
     */
    public String getIndependentSubpackageName() {
        return independentSubpackageName;
    }

    /**
     * 获取结果
     *
     * @return 结果
     */
    public int getResult() {
        return result;
    }

    /**
     * 设置错误码
     *
     * @param errorCode 错误码
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 设置游戏包名
     *
     * @param gamePackageName 游戏包名
     */
    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    /**
     * 设置独立分包的名字
     *
     * @param independentSubpackageName 独立分包的名字
     */
    public void setIndependentSubpackageName(String independentSubpackageName) {
        this.independentSubpackageName = independentSubpackageName;
    }

    /**
     * 设置结果
     *
     * @param result 结果
     */
    public void setResult(int result) {
        this.result = result;
    }
}
