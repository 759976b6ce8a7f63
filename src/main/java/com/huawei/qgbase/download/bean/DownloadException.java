/*
 * An IOException for a failed download or install that carries an integer error code beside the
 * message, read back through getCode.
 */
package com.huawei.qgbase.download.bean;

import java.io.IOException;

/**
 * 下载安装失败异常，携带基础包错误码
 */
public class DownloadException extends IOException {
    private static final long serialVersionUID = 3527416903621452216L;

    private final int code;

    public DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
