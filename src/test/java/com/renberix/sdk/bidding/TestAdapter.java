/*
 * Exercises the bidding pipeline with a fake splash network whose answer depends only on the
 * prefix of the network placement id. loadAd reads the id from the server extras, records it in
 * the static loads list, then reports success for "fill", a 204 no-fill error for "nofill" and
 * nothing at all otherwise. showAd records into shows and reports the splash shown. Proxy reports
 * init success at once. placement builds the JSON config text that points each strategy at this
 * adapter and Proxy. The static lists are never emptied here, so tests must clear them first.
 */
package com.renberix.sdk.bidding;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A test network: a network placement id starting with "fill" loads, "nofill" fails, any other never answers.
 */
public class TestAdapter extends TBVivaCustomSplashAdapter {
    /**
     * Static, so every adapter instance and every test share these lists in call order.
     */
    static final List<String> loads = new ArrayList<>();
    static final List<String> shows = new ArrayList<>();
    private String placementId;

    @Override
    public void loadAd(Activity activity, ViewGroup container, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // The server extras must carry a String under "placementId". A missing key leaves null,
        // which throws at startsWith below.
        placementId = (String) serverExtra.get("placementId");
        loads.add(placementId);
        // Any other prefix, such as "silent", gets no callback, so the load stays pending.
        if (placementId.startsWith("fill")) {
            callLoadSuccess();
        } else if (placementId.startsWith("nofill")) {
            callLoadFail(new TBVivaAdapterError(204, "no fill"));
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> localExtra) {
        // Uses the id from the last loadAd; showing before any load records null.
        shows.add(placementId);
        callSplashAdShow();
    }

    @Override
    public boolean isReady() {
        // Throws NullPointerException if called before loadAd.
        return placementId.startsWith("fill");
    }

    @Override
    public void destroyAd() {
    }

    public static class Proxy extends TBVivaCustomAdapterProxy {
        @Override
        public void initializeADN(Context context, Map<String, Object> serverExtra) {
            callInitSuccess();
        }

        @Override
        public String getNetworkSdkVersion() {
            return "1.0";
        }

        @Override
        public int getAdapterSdkVersion() {
            return 1;
        }

        @Override
        public int baseOnToBidCustomAdapterVersion() {
            return 2;
        }

        @Override
        public void notifyPrivacyStatusChange() {
        }
    }

    /**
     * @return a placement config whose sources (network placement id, eCPM) all load through this adapter;
     * the settings of the placement and of each source end in a comma
     */
    static String placement(String id, String settings, String sourceSettings, String... sources) {
        // Sources come in id/eCPM pairs, and an odd count throws at sources[i + 1]. For example,
        // placement("silent", "", "", "silent", "10") gives "silent": {"strategies": [{"name":
        // "test", …, "placement_id": "silent", "ecpm": "10"}]}.
        StringBuilder json = new StringBuilder("\"" + id + "\": {" + settings + "\"strategies\": [");
        for (int i = 0; i < sources.length; i += 2) {
            // Every strategy object after the first is preceded by a comma.
            json.append(i > 0 ? ",{" : "{").append(sourceSettings).append("\"name\": \"test\", \"channel_id\": 999, \"adapter\": \"")
                    .append(TestAdapter.class.getName()).append("\", \"proxy\": \"").append(Proxy.class.getName())
                    .append("\", \"placement_id\": \"").append(sources[i]).append("\", \"ecpm\": \"").append(sources[i + 1])
                    .append("\"}");
        }
        return json.append("]}").toString();
    }
}
