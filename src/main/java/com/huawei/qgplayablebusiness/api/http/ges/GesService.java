/*
 * Declares the GES call for the HMS REST client: a form-encoded POST to the relative path
 * gbClientApi, resolved against the request's base URL.
 */
package com.huawei.qgplayablebusiness.api.http.ges;

import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.anno.FieldMap;
import com.huawei.hms.network.restclient.anno.FormUrlEncoded;
import com.huawei.hms.network.restclient.anno.HeaderMap;
import com.huawei.hms.network.restclient.anno.POST;

import java.util.Map;

public interface GesService {
    /**
     * Entries in the headers map are sent as HTTP headers, and entries in param are sent as form
     * fields.
     */
    @FormUrlEncoded
    @POST("gbClientApi")
    Submit<ResponseBody> gesApi(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> param);
}
