package com.huawei.qgplayablelitesdk.api.callback;

/**
 * PreloadResultHandlerImp calls this with LiteSdkErrorCode values converted from base codes.
 */
public interface LitePreloadPlayableCallback {
    /**
     * 预拉取失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onPreloadFailed(int errorCode, String errorMsg);

    /**
     * 预拉取成功回调
     *
     * @param code     结果码
     * @param filePath 预加载成功的文件本地路径
     */
    void onPreloadSuccess(int code, String filePath);
}
