/*
 * Holds the outcome of a request: a response code, an HTTP status code, a return description and a
 * string payload, each read and set through plain accessors with no checks.
 */
package com.huawei.qgplayablebusiness.api.bean.rpkinfo;

/**
 * response bean
 */
public class ResponseBean {
    /**
     * Both codes are plain ints that start at 0 until set, so an unset code cannot be told apart
     * from a real 0.
     */
    private int responseCode;
    private int httpStatusCode;
    private String rtnDesc;
    private String safedata;

    public int getHttpStatusCode() {
        return this.httpStatusCode;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getRtnDesc() {
        return this.rtnDesc;
    }

    public String getSafeData() {
        return this.safedata;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setRtnDesc(String rtnDesc) {
        this.rtnDesc = rtnDesc;
    }

    public void setSafeData(String safedata) {
        this.safedata = safedata;
    }
}
