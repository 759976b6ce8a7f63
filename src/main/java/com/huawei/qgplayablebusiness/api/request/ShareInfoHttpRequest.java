/*
 * Asks the store endpoint for a package's app info (method rpk.appInfo) and turns the JSON reply
 * into a ShareInfoResponseBean. request builds the form parameters from device and package data
 * plus the authorization field, then hands them to the inherited async call. parseResponseBody
 * then reports the outcome through onSuccess or onFail. Set the authorization first, because the
 * parameter map is only built when request is called.
 */
package com.huawei.qgplayablebusiness.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.qgbase.http.BaseHttpRequest;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgbase.util.DeviceUtils;
import com.huawei.qgbase.util.PackageUtils;
import com.huawei.qgplayablebusiness.api.bean.rpkinfo.ShareInfoResponseBean;
import com.huawei.qgplayablebusiness.api.bean.rpkinfo.SubpackageInfo;
import com.huawei.qgplayablebusiness.api.http.store.AbstractStore10HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareInfoHttpRequest extends AbstractStore10HttpRequest<ShareInfoResponseBean> {
    private static final String TAG = "ShareInfoHttpRequest";

    /**
     * Server rtnCode meaning there is no data. The bean is still passed to onSuccess, not treated
     * as a failure.
     */
    private static final int RESP_NODATA = 1;

    private static final int RESP_SUC = 0;

    /**
     * Starts as an empty string and is sent exactly as stored, so a request made before
     * setAuthorization sends an empty value.
     */
    private String authorization = "";

    public ShareInfoHttpRequest(Context context) {
        super(context);
    }

    private Map<String, String> getRequestParam(String pkgName) {
        // The initial capacity of 11 matches the 11 parameters put below.
        Map<String, String> map = new HashMap<String, String>(11);
        map.put("method", "rpk.appInfo");
        map.put("phoneType", DeviceUtils.getDeviceName());
        map.put("androidVer", DeviceUtils.getOS());
        map.put("emuiVer", DeviceUtils.getEmuiVersion());
        // Concatenating with "" turns the int version code into decimal text, for example 1080
        // becomes "1080".
        map.put("engineVer", "" + PackageUtils.getPlatformVersionCode(mContext, mContext.getPackageName()));
        map.put("pkgName", pkgName);
        map.put("version", DeviceUtils.getVersionNameTopThree(mContext));
        map.put("clientPackage", mContext.getPackageName());
        map.put("authorization", authorization);
        map.put("serviceCountry", "CN");
        map.put("locale", DeviceUtils.getLanguage(mContext));
        return map;
    }

    @Override
    public String getMethod() {
        return "rpk.appInfo";
    }

    /**
     * Does nothing unless the metadata has a subpackages key. Each element is cast to JSONObject,
     * so a non-object element throws, and parseResponseBody's catch turns that into onFail.
     */
    private void parseSubpackageInfo(ShareInfoResponseBean pShareInfoResponseBean, JSONObject pMetaDataJson) {
        if (pMetaDataJson.containsKey("subpackages")) {
            JSONArray subpackagesJson = pMetaDataJson.getJSONArray("subpackages");
            for (int index = 0; index < subpackagesJson.size(); index++) {
                JSONObject json = (JSONObject) subpackagesJson.get(index);
                // Parse results that are null are logged and skipped. Each one that is kept is
                // stamped with the bean's package name, which overrides anything parsed from the
                // element.
                SubpackageInfo subpackageInfo = SubpackageInfo.parse(pShareInfoResponseBean.getPkgName(), json);
                if (subpackageInfo == null) {
                    QGLog.e(TAG, "parse subpackage info failed for info is empty.");
                } else {
                    subpackageInfo.setPackageName(pShareInfoResponseBean.getPkgName());
                    pShareInfoResponseBean.subpackageInfoList.add(subpackageInfo);
                }
            }
        }
    }

    @Override
    public void parseResponseBody(Response<ResponseBody> httpRespBody) {
        try {
            // A body that parses to null fails with the HTTP code and an error code of -1.
            JSONObject resultObj = JSONObject.parseObject(string(httpRespBody.getBody()));
            if (resultObj == null) {
                QGLog.e(TAG, "parseBody resultObj null");
                onFail(httpRespBody.getCode(), -1, "parseBody resultObj null");
                return;
            }
            // fastjson's getIntValue gives 0 when the key is missing, so a reply with no rtnCode
            // takes the success branch.
            int rtnCode = resultObj.getIntValue("rtnCode");
            if (rtnCode == RESP_SUC) { // 0成功
                JSONObject rpkInfoJson = resultObj.getJSONObject("rpkInfo");
                ShareInfoResponseBean huaweiThinRpkInfo = new ShareInfoResponseBean();
                // A missing rpkInfo object on a success code fails with -1 instead of returning an
                // empty bean.
                if (rpkInfoJson != null) {
                    huaweiThinRpkInfo.setAppId(rpkInfoJson.getString("appId"));
                    huaweiThinRpkInfo.setPkgName(rpkInfoJson.getString("pkgName"));
                    huaweiThinRpkInfo.setVersionCode(rpkInfoJson.getString("versionCode"));
                    huaweiThinRpkInfo.setVersionName(rpkInfoJson.getString("versionName"));
                    huaweiThinRpkInfo.setAppName(rpkInfoJson.getString("appName"));
                    huaweiThinRpkInfo.setSha256(rpkInfoJson.getString("sha256"));
                    huaweiThinRpkInfo.setTagName(rpkInfoJson.getString("tagName"));
                    QGLog.i(TAG, "rpkInfo tagName: " + huaweiThinRpkInfo.getTagName()
                        + ", pkgName: " + huaweiThinRpkInfo.getPkgName());
                    huaweiThinRpkInfo.setEnsize(rpkInfoJson.getString("ensize"));
                    huaweiThinRpkInfo.setUrl(rpkInfoJson.getString("url"));
                    huaweiThinRpkInfo.setIcon(rpkInfoJson.getString("icon"));
                    huaweiThinRpkInfo.setAppIntro(rpkInfoJson.getString("appIntro"));
                    huaweiThinRpkInfo.setDeveloper(rpkInfoJson.getString("developer"));
                    JSONArray screenShotArray = rpkInfoJson.getJSONArray("screenShots");
                    ArrayList<String> screenShotList = new ArrayList<>();
                    // A missing screenShots array still leaves an empty list, never null. Each
                    // element is stored in its String.valueOf form.
                    if (screenShotArray != null) {
                        for (int i = 0; i < screenShotArray.size(); i++) {
                            screenShotList.add(String.valueOf(screenShotArray.get(i)));
                        }
                    }
                    huaweiThinRpkInfo.setScreenShots(screenShotList);
                    huaweiThinRpkInfo.setOneSentence(rpkInfoJson.getString("oneSentence"));
                    huaweiThinRpkInfo.setRpkType(rpkInfoJson.getIntValue("rpkType"));
                    byte[] bytes = rpkInfoJson.getBytes("snapShot");
                    if (bytes == null || bytes.length == 0) {
                        huaweiThinRpkInfo.setSnapShot(null);
                    } else {
                        // ISO-8859-1 maps each byte value from 0 to 255 to exactly one char, so
                        // the bytes can be recovered one-to-one. An empty or missing value is
                        // stored as null.
                        huaweiThinRpkInfo.setSnapShot(new String(bytes, "ISO-8859-1"));
                    }
                    // metaData is a JSON object packed inside a string, so it is parsed
                    // separately. An empty string, or text that parses to null, skips both
                    // streamInfo and the subpackage list.
                    String metaDataStr = rpkInfoJson.getString("metaData");
                    if (!TextUtils.isEmpty(metaDataStr)) {
                        JSONObject metaDataJson = JSONObject.parseObject(metaDataStr);
                        if (metaDataJson != null) {
                            huaweiThinRpkInfo.setStreamInfo(metaDataJson.getString("streamInfo"));
                            // 获取子包下载信息
                            parseSubpackageInfo(huaweiThinRpkInfo, metaDataJson);
                        }
                    }
                    huaweiThinRpkInfo.setmDetailType(rpkInfoJson.getIntValue("detailType"));
                    huaweiThinRpkInfo.setmShowDetailUrl(rpkInfoJson.getString("showDetailUrl"));
                    huaweiThinRpkInfo.setmExemptionType(rpkInfoJson.getIntValue("exemptionType"));
                    huaweiThinRpkInfo.setNonAdaptType(rpkInfoJson.getIntValue("nonAdaptType"));
                    huaweiThinRpkInfo.setNonAdaptIcon(rpkInfoJson.getString("nonAdaptIcon"));
                    huaweiThinRpkInfo.setNonAdaptDesc(rpkInfoJson.getString("nonAdaptDesc"));
                    // isGame and leagueAppId are set only when the key is present, so otherwise
                    // the bean keeps its own defaults. The other int fields are set to 0 when
                    // missing.
                    if (rpkInfoJson.containsKey("isGame")) {
                        huaweiThinRpkInfo.setIsGame(rpkInfoJson.getIntValue("isGame"));
                    }
                    if (rpkInfoJson.containsKey("leagueAppId")) {
                        huaweiThinRpkInfo.setLeagueAppId(rpkInfoJson.getString("leagueAppId"));
                    }
                    // The bean is passed to onSuccess only after every field has been filled.
                    onSuccess(huaweiThinRpkInfo);
                } else {
                    QGLog.e(TAG, "parseBody rpkInfo in null ");
                    onFail(httpRespBody.getCode(), -1, "parseBody rpkInfo in null");
                }

            } else if (rtnCode == RESP_NODATA) { // 1无数据
                // No-data replies succeed with a bean in STATE_NO_DATA, so callers must check the
                // state, not only whether the call succeeded.
                ShareInfoResponseBean thinRpkInfo = new ShareInfoResponseBean();
                thinRpkInfo.setState(ShareInfoResponseBean.STATE_NO_DATA);
                onSuccess(thinRpkInfo);
            } else {
                // Any other code is passed to onFail along with the server's resultDesc, which may
                // be null.
                String resultDesc = resultObj.getString("resultDesc");
                QGLog.w(TAG, "parseBody resultDesc " + resultDesc);
                onFail(httpRespBody.getCode(), rtnCode, resultDesc);
            }
        } catch (Exception ex) {
            QGLog.e(TAG, "parseBody Exception ");
            // Any exception while parsing ends in onFail with -1 and the exception message.
            onFail(httpRespBody.getCode(), -1, ex.getMessage());
        }
    }

    /**
     * request rpk app info
     *
     * @param pkgName :package name
     * @param callBack :http callBack
     * @return :false if pkgName is null, else true after the request is sent
     */
    public boolean request(String pkgName, BaseHttpRequest.CallBack<ShareInfoResponseBean> callBack) {
        // Only null is rejected, so an empty package name is still sent. Returning true means the
        // request was handed to async, not that it succeeded.
        if (pkgName == null) {
            return false;
        }
        Map<String, String> param = getRequestParam(pkgName);
        async(param, callBack);
        return true;
    }

    /**
     * setAuthorization
     *
     * @param authorization :authorization
     */
    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
