/*
 * Base for requests sent to the store endpoint. It works like the GES base, but calls the
 * two-argument StoreService.store10 overload against the store base URL, with the same User-Agent
 * header and encoded form parameters.
 */
package com.huawei.qgplayablebusiness.api.http.store;

import android.content.Context;

import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.qgbase.http.BaseHttpRequest;
import com.huawei.qgplayablebusiness.api.QgPlayableGrsClient;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStore10HttpRequest<T> extends BaseHttpRequest<Map<String, String>, T> {
    public AbstractStore10HttpRequest(Context context) {
        super(context);
    }

    @Override
    public Submit<ResponseBody> buildCall(Map<String, String> param) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", QgPlayableGrsClient.getUserAgent());
        // Uses the overload that takes headers, so that each request carries the User-Agent.
        return mRestClient.create(StoreService.class).store10(headers, BaseHttpRequest.encode(param));
    }

    @Override
    public String getUrl() {
        // As with the GES base, the region is fixed to "CN".
        return QgPlayableGrsClient.storeBase("CN");
    }
}
