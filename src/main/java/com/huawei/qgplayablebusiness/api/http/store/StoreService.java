/*
 * Declares two store10 overloads, both form-encoded POSTs to clientApi. The only difference is
 * whether custom headers are sent.
 */
package com.huawei.qgplayablebusiness.api.http.store;

import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.anno.FieldMap;
import com.huawei.hms.network.restclient.anno.FormUrlEncoded;
import com.huawei.hms.network.restclient.anno.HeaderMap;
import com.huawei.hms.network.restclient.anno.POST;

import java.util.Map;

public interface StoreService {
    /**
     * This overload sends no custom headers, only the form fields.
     */
    @FormUrlEncoded
    @POST("clientApi")
    Submit<ResponseBody> store10(@FieldMap Map<String, String> param);

    /**
     * This overload is the one AbstractStore10HttpRequest uses, so the User-Agent header is sent.
     */
    @FormUrlEncoded
    @POST("clientApi")
    Submit<ResponseBody> store10(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> param);
}
