// Stand-in for the common library's tracking record (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.common.track;

/**
 * One tracking URL to send for an ad event, with its retry count and the caller's extra info.
 */
public class AdTracker {

    public enum MessageType {
        TOBID_TRACKING_URL,
    }

    private final String url;
    private final String event;
    private final String request_id;
    private int retryNum;
    private String extInfo;

    public AdTracker(MessageType messageType, String url, String event, String requestId) {
        this.url = url;
        this.event = event;
        this.request_id = requestId;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getEvent() {
        return event;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getUrl() {
        return url;
    }
}
