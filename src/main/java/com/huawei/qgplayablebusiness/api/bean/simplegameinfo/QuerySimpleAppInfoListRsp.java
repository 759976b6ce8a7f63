/*
 * Holds a batch query response: a return code, a description and a list of SimpleGameInfo, with
 * isOk reporting success.
 */
package com.huawei.qgplayablebusiness.api.bean.simplegameinfo;

import java.util.List;

/**
 * 批量应用查询接口 响应bean
 */
public class QuerySimpleAppInfoListRsp {
    private static final String TAG = "QuerySimpleAppInfoListRsp";
    private int rtnCode;
    private String resultDesc;
    private List<SimpleGameInfo> data;

    public List<SimpleGameInfo> getData() {
        return data;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public int getRtnCode() {
        return rtnCode;
    }

    /**
     * Success means rtnCode is exactly 0. Because an int field starts at 0, a response that never
     * set rtnCode also counts as ok, while data may still be null.
     */
    public boolean isOk() {
        return rtnCode == 0;
    }

    public void setData(List<SimpleGameInfo> data) {
        this.data = data;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }
}
