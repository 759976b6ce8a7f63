/*
 * Carries a network's error code and message unchanged, for the load and show failure callbacks.
 */
package com.renberix.sdk.base;

/**
 * 渠道适配器报告的错误：渠道的错误码和信息
 */
public class TBVivaAdapterError {
    private final int errorCode;
    private final String message;

    public TBVivaAdapterError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the network's error code as text
     */
    public String getExternalErrorCode() {
        // Gives the code as decimal text, so a code of -1 becomes "-1".
        return String.valueOf(errorCode);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{errorCode: " + errorCode + ", message: " + message + "}";
    }
}
