package com.calvimex.tobidhw.utils;

import com.renberix.sdk.models.AdInfo;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class AdUtils {

    /**
     * The report the host takes with an ad: {"ecpm": the highest eCPM of the cached ads}, "{}" when none is cached.
     */
    public static String geteCPMReportJson(List<AdInfo> adInfos) {
        String ecpm = null;
        if (adInfos != null) {
            for (AdInfo adInfo : adInfos) {
                if (ecpm == null || Double.parseDouble(adInfo.geteCPM()) > Double.parseDouble(ecpm)) {
                    ecpm = adInfo.geteCPM();
                }
            }
        }
        return ecpm == null ? "{}" : new JSONObject(Collections.singletonMap("ecpm", ecpm)).toString();
    }
}
