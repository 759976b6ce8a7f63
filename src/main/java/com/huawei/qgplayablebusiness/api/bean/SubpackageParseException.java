/*
 * Unchecked exception carrying only a message, for subpackage parsing failures, so callers need
 * not declare it.
 */
package com.huawei.qgplayablebusiness.api.bean;

/**
 * 子包解析运行期异常
 */
public class SubpackageParseException extends RuntimeException {
    private static final long serialVersionUID = -1;

    public SubpackageParseException(final String message) {
        super(message);
    }
}
