/*
 * Registers the ad network with the mediation layer and reports its version numbers. initializeADN
 * keeps the Context, logs the appId read from serverExtras, and turns on logging and user info on
 * the HiAd singleton. It then reports success, or reports failure if anything throws.
 * notifyPrivacyStatusChange relies on that stored Context, so it does nothing until initializeADN
 * has run.
 */
package com.renberix.huawei;

import android.content.Context;
import android.util.Log;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.huawei.hms.ads.RequestOptions;
import com.huawei.openalliance.ad.inter.HiAd;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.Map;

public class HwAdapterProxy extends TBVivaCustomAdapterProxy {

    /**
     * Set only by initializeADN and read by notifyPrivacyStatusChange.
     */
    private Context context;

    @Override
    public void initializeADN(Context context, Map<String, Object> serverExtras) {
        try{
            this.context = context;
            String appId = (String) serverExtras.get("appId");
            SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            HiAd.getInstance(context).initLog(true, Log.INFO);
            HiAd.getInstance(context).enableUserInfo(true);
            callInitSuccess();
        } catch (Throwable e){
            // A Throwable of any kind lands here, including a ClassCastException when "appId" is
            // not a String, and is reported as an adapter load error.
            callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }

    }

    @Override
    public String getNetworkSdkVersion() {
        return "13.4.76.300";
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try{
            if(context != null){
                // Personalized ads on maps to 0 and off maps to 1.
                RequestOptions requestOptions = new RequestOptions().toBuilder().setNonPersonalizedAd(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn() ? 0 : 1).build();
                HiAd.getInstance(context).setRequestConfiguration(requestOptions);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }
}
