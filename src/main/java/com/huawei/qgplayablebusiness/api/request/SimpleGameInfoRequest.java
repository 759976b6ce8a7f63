/*
 * Asks the GES endpoint for brief info about a game (client.gs.queryGameSimpleInfo) and turns the
 * reply into a QuerySimpleAppInfoListRsp. request adds the method name and a one-item JSON list of
 * package names to the common parameters, then sends them with the inherited async call.
 * parseResponseBody sorts the reply into success or one of the four negative codes defined below.
 */
package com.huawei.qgplayablebusiness.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.qgbase.http.BaseHttpRequest;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgplayablebusiness.api.bean.simplegameinfo.QuerySimpleAppInfoListRsp;
import com.huawei.qgplayablebusiness.api.http.ges.AbstractGesHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轻量级游戏简要信息查询
 */
public class SimpleGameInfoRequest extends AbstractGesHttpRequest<QuerySimpleAppInfoListRsp> {

    /**
     * response 为空
     */
    public static final int CODE_RESPONSE_NULL = -1;

    /**
     * 解析response异常
     */
    public static final int CODE_PARSE_RESPONSE_ERROR = -2;

    /**
     * 返回errorCode
     */
    public static final int CODE_RESPONSE_ERRORCODE = -3;

    /**
     * 返回数据为空
     */
    public static final int CODE_RESPONSE_EMPTY_DATA = -4;

    private static final String TAG = "SimpleGameInfoRequest";

    private static final String METHOD = "client.gs.queryGameSimpleInfo";

    public SimpleGameInfoRequest(Context context) {
        super(context);
    }

    /**
     * http method
     *
     * @return method
     */
    @Override
    public String getMethod() {
        return METHOD;
    }

    /**
     * http parseResponseBody
     *
     * @param httpRespBody httpRespBody
     */
    @Override
    public void parseResponseBody(Response<ResponseBody> httpRespBody) {
        if (httpRespBody == null) {
            QGLog.e(TAG, "response null");
            // With no response there is no HTTP code, so CODE_RESPONSE_NULL is passed as both the
            // HTTP code and the error code.
            onFail(CODE_RESPONSE_NULL, CODE_RESPONSE_NULL, "responseNull");
            return;
        }
        try {
            String response = string(httpRespBody.getBody());
            // Logs the whole response body at info level before parsing it.
            QGLog.i(TAG, "method: " + METHOD +", response: " + response);
            QuerySimpleAppInfoListRsp resp =
                JSONObject.parseObject(response, QuerySimpleAppInfoListRsp.class);
            QGLog.i(TAG, "JSON parse QuerySimpleAppInfoListRsp: " + JSONObject.toJSONString(resp));
            // The checks run in this order: null object gives -2, a not-ok reply gives -3 with the
            // rtnCode in the message, and empty data gives -4. For example, an ok reply with
            // "data": [] fails with -4.
            if (resp == null) {
                QGLog.e(TAG, "parse response to Object is null.");
                onFail(httpRespBody.getCode(), CODE_PARSE_RESPONSE_ERROR, TAG + " parse response to Object is null.");
            } else if (!resp.isOk()) {
                QGLog.e(TAG, "parse response to Object is null.");
                onFail(httpRespBody.getCode(), CODE_RESPONSE_ERRORCODE,TAG + "server return error code: " + resp.getRtnCode());
            } else if (resp.getData() == null || resp.getData().size() == 0) {
                QGLog.e(TAG, "parse response to Object is null.");
                onFail(httpRespBody.getCode(), CODE_RESPONSE_EMPTY_DATA, TAG + "server return empty data.");
            } else {
                onSuccess(resp);
            }
        } catch (Exception ex) {
            QGLog.e(TAG, "parse response exception.");
            // A parse exception reports the same -2 code as a null parse result, and its message
            // starts with the TAG.
            onFail(httpRespBody.getCode(), CODE_PARSE_RESPONSE_ERROR, TAG + ex.getMessage());
        }
    }

    /**
     * request simpleGameInfo
     *
     * @param packageName packageName
     * @param callback http callback
     */
    public void request(String packageName, BaseHttpRequest.CallBack<QuerySimpleAppInfoListRsp> callback) {
        QGLog.i(TAG, "request simpleGameInfo. pkgName:" + packageName);
        // The common parameters come from the base class. This call adds the method name and the
        // package list as JSON, so for example "com.a" is sent as ["com.a"].
        Map<String, String> param = getCommonRequestParam();
        List<String> pkgNames = new ArrayList<>();
        pkgNames.add(packageName);
        param.put("method", METHOD);
        param.put("pkgNames", JSONObject.toJSONString(pkgNames));
        async(param, callback);
    }
}
