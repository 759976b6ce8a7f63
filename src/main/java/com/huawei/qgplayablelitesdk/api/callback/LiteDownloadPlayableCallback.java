package com.huawei.qgplayablelitesdk.api.callback;

/**
 * 下载试玩包回调接口
 */
public interface LiteDownloadPlayableCallback {
    /**
     * 下载失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onDownloadFailed(int errorCode, String errorMsg);

    /**
     * 下载中回调
     *
     * @param progress 进度
     */
    void onDownloadProcessing(int progress);

    /**
     * 下载成功回调
     *
     * @param code     结果码
     * @param filePath 下载成功的文件本地路径
     */
    void onDownloadSuccess(int code, String filePath);
}
