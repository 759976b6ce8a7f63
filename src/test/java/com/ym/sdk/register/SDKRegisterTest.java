/*
 * Loads seven generated router classes by their name suffix through reflection. It checks each
 * router's name, level, SDK class name and the number of entries in its plugin map.
 */
package com.ym.sdk.register;

import static org.junit.Assert.assertEquals;

import com.ym.sdk.router.IRegisterRouter;

import org.json.JSONObject;
import org.junit.Test;

public class SDKRegisterTest {

    @Test
    public void theSevenEntriesGiveTheRouterNameLevelSdkClassAndPluginMap() throws Exception {
        // Each row holds the class suffix, name, level, SDK class and plugin key count; 2147483647
        // is Integer.MAX_VALUE.
        String[][] entries = {
                {"07f8bf8ac", "Allot", "2147483647", "com.ym.sdk.allot.AllotSDK", "2"},
                {"5419c999c", "SmallProgramSDK", "50", "com.xm.smallprogram.SmallProgramSDK", "2"},
                {"a33053763", "AdAppSdk", "50", "com.ym.sdk.ymad.AdApplication", "1"},
                {"b34eda6a1", "UMSDK", "50", "com.ym.sdk.umsdk.UMSDK", "3"},
                {"be5bdaf58", "AdSDK", "50", "com.ym.sdk.ymad.AdSDK", "1"},
                {"d8bba67e8", "ReportHWSDK", "50", "com.ym.sdk.report_hw.ReportHWSDK", "2"},
                {"f7a05308c", "HWMobileSDK", "50", "com.ym.sdk.hwad.HWMobileSDK", "2"}};
        for (String[] entry : entries) {
            // Needs a public no-argument constructor; a missing class fails the test with
            // ClassNotFoundException.
            IRegisterRouter router = (IRegisterRouter) Class.forName("com.ym.sdk.register.SDKRegister" + entry[0]).newInstance();
            assertEquals(entry[1], router.getName());
            // The level is compared as an Integer object.
            assertEquals(Integer.valueOf(entry[2]), router.getLevel());
            assertEquals(entry[3], router.getSdkClass());
            // getPluginClass must return JSON object text, and length counts its top-level keys.
            assertEquals(Integer.parseInt(entry[4]), new JSONObject(router.getPluginClass()).length());
        }
    }
}
