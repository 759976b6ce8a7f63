/*
 * Starts the shared ad SDK with adult, personalized-ads and debug-off settings, using the app id
 * from CMYSDK's parameters, and logs whether the SDK initialized. On the first successful init it
 * registers an SDK model record, and the sdkModelAdded flag stops repeated init calls on the same
 * instance from adding it twice.
 */
package com.calvimex.tobidhw.init;

import android.content.Context;

import com.renberix.sdk.TBVivaAd;
import com.xm.cmycontrol.AdParameter;
import com.xm.cmycontrol.CMYSDK;
import com.xm.cmycontrol.connector.InitAD;
import com.ym.sdk.sdkmodel.YMSdkModel;
import com.ym.sdk.sdkmodel.YMSdkModelUtils;
import com.ym.sdk.utils.LogUtil;

public class TbHwInit implements InitAD {
    private boolean sdkModelAdded = false;

    @Override
    public void init(Context context) {
        TBVivaAd tbVivaAd = TBVivaAd.sharedAds();
        tbVivaAd.setAdult(true);

        tbVivaAd.setPersonalizedAdvertisingOn(true);
        tbVivaAd.setDebugEnable(false);


        AdParameter adParameter = CMYSDK.getAppIdParameter();
        // Falls back to an empty app id when CMYSDK returns no parameters.
        String appId = "";
        if (adParameter != null) {
            appId = adParameter.getHuaweiAdParameter();
        }

        tbVivaAd.startWithAppId(context, appId);
        boolean isInit = tbVivaAd.isInit();

        LogUtil.d("tobid_huaweiad", "Tobid_huaweiad is init = " + isInit);

        // A failed init leaves the flag false, so a later call can still register the model.
        if (isInit && !sdkModelAdded) {
            sdkModelAdded = true;
            YMSdkModel sdkModel = new YMSdkModel.Builder()
                    .setSdkName("tobid_huaweiad")
                    .setVersion("4.4.27")
                    .setInitCode("1").build();
            YMSdkModelUtils.addSdkModel(sdkModel);
        }
    }
}
