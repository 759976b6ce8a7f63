package com.huawei.qgbase.download.service;

/**
 * 下载结果回调
 */
public interface DownloadResultHandler {
    /**
     * 下载进度回调
     *
     * @param progress 当前进度
     */
    void onDownloadProcessing(int progress);

    /**
     * 下载成功回调
     *
     * @param process  进程标识
     * @param filePath 下载成功的文件本地路径
     */
    void onDownloadSuccess(int process, String filePath);

    /**
     * 下载失败回调
     *
     * @param process 进程标识
     * @param reason  下载失败的原因
     */
    void onDownloadFailed(int process, String reason);
}
