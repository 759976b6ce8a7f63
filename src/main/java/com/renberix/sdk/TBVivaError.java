/*
 * Lists the aggregation SDK's error codes with their messages, grouped by code range: 6001xx for
 * initialisation and request checks, 6002xx for ad source and adapter problems, 6003xx for load
 * timeouts and no fill, 6004xx for showing. Each constant pairs a fixed code with a message that
 * can be replaced at run time, and getSGVivaAdError maps a code back to its constant.
 */
package com.renberix.sdk;

/**
 * 聚合 SDK 的错误码与错误信息
 */
public enum TBVivaError {
    ERROR_NOT_INIT(600100, "SDK is not initialised: call startWithAppId with an app id first"),
    ERROR_INIT_EXCEPTION(600101, "SDK initialisation failed: the placement config could not be loaded"),
    ERROR_PLACEMENT_ID_IS_EMPTY(600102, "placement id is empty"),
    ERROR_GDPR_DENIED(600103, "GDPR consent denied"),
    ERROR_AD_LOAD_FAIL_INTERVAL(600104, "loaded again within the load interval"),
    ERROR_AD_LOAD_FAIL_LOADING(600105, "the ad is already loading"),
    ERROR_AD_COUNT_IS_EMPTY(600106, "ad count must be above 0"),
    ERROR_AD_REQUEST(600107, "ad request error"),
    ERROR_NULL_STRATEGY(600200, "no ad source is configured for the placement"),
    ERROR_NOT_FOUND_ADAPTER(600201, "adapter not found"),
    ERROR_AD_ADAPTER_VERSION_ERROR(600202, "adapter version is too old"),
    ERROR_AD_CUSTOM_ADAPTER_VERSION_ERROR(600203, "custom adapter version is too old"),
    ERROR_AD_ADAPTER_LOAD(600204, "adapter failed to load the ad"),
    ERROR_AD_ADAPTER_PLAY(600205, "adapter failed to show the ad"),
    ERROR_SERVER_BIDDING_UNAVAILABLE(600206, "no header bidding server: server bidding sources are skipped"),
    ERROR_LOAD_AD_TIME_OUT(600300, "ad load timed out"),
    ERROR_CHANNEL_LOAD_AD_TIME_OUT(600301, "ad source load timed out"),
    ERROR_AD_NO_FILL(600302, "no ad source filled"),
    ERROR_AD_PLAY(600400, "ad play error"),
    ERROR_AD_NOT_READY(600401, "ad is not ready"),
    ERROR_AD_PLAY_NETWORK_NOT_READY(600402, "ad source is not ready"),
    ERROR_AD_PLAY_NETWORK_EXPIRED(600403, "ready ad has expired"),
    ERROR_ALLAD_NOT_READY(600404, "no ready ad");

    private final int errorCode;
    private String message;

    TBVivaError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * @return the error with this code, null when there is none
     */
    public static TBVivaError getSGVivaAdError(int errorCode) {
        // Scans the constants in declaration order and returns the first with a matching code; the
        // codes are all distinct, so 600302 yields ERROR_AD_NO_FILL and an unknown code such as 0
        // yields null.
        for (TBVivaError error : values()) {
            if (error.errorCode == errorCode) {
                return error;
            }
        }
        return null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Enum constants are single shared instances, so a new message set here is seen by every later
     * user of that constant, toString included.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "{errorCode: " + errorCode + ", message: " + message + "}";
    }
}
