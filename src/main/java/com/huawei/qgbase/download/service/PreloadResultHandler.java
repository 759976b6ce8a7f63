package com.huawei.qgbase.download.service;

/**
 * 预加载结果回调
 */
public interface PreloadResultHandler {
    /**
     * 预加载成功回调
     *
     * @param process  进程标识
     * @param filePath 预加载成功的文件本地路径
     */
    void onPreloadSuccess(int process, String filePath);

    /**
     * 预加载失败回调
     *
     * @param process 进程标识
     * @param reason  预加载失败的原因
     */
    void onPreloadFailed(int process, String reason);
}
