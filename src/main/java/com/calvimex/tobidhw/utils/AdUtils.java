package com.calvimex.tobidhw.utils;

import com.renberix.sdk.models.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AdUtils {

    /**
     * The report the host takes with an ad: {"ecpm": the highest eCPM of the cached ads}, "{}" when none is cached.
     */
    public static String geteCPMReportJson(List<AdInfo> adInfos) {
        JSONObject json = new JSONObject();
        if (adInfos != null) {
            try {
                for (AdInfo adInfo : adInfos) {
                    if (!json.has("ecpm") || Double.parseDouble(adInfo.geteCPM()) > json.getDouble("ecpm")) {
                        json.put("ecpm", adInfo.geteCPM());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
