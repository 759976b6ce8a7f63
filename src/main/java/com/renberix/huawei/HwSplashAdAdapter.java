/*
 * Loads and shows a splash ad through PPSSplashView and reports each stage to the mediation layer.
 * loadAd first asks HiAdSplash whether an ad is available for the placement. If one is, it builds
 * the view, attaches listeners that forward load, dismiss and click events, and starts the load.
 * showAd puts the loaded view into the host container. The shown and paused flags, updated by
 * showAd and the activity lifecycle callbacks, decide when a close is reported.
 */
package com.renberix.huawei;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomSplashAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HwSplashAdAdapter extends TBVivaCustomSplashAdapter {

    private PPSSplashView splashView;
    private String tag = HwSplashAdAdapter.class.getSimpleName();
    /**
     * The activity given to loadAd; only its pause and resume events affect the flags.
     */
    private Activity activity;
    /**
     * True after this adapter's activity pauses; cleared on resume, in showAd, on load and on
     * destroy.
     */
    private boolean paused = false;
    /**
     * Set at the start of showAd; dismiss and resume report a close only while it is true.
     */
    private boolean shown = false;
    private boolean initialized = false;

    @Override
    public void destroyAd() {
        if (splashView != null) {
            // Only drops the reference; the view is not removed from any container here.
            splashView = null;
        }
        paused = false;
        shown = false;
    }

    @Override
    public boolean isReady() {
        // Ready only when a view exists and the SDK says its ad has loaded.
        return splashView != null && splashView.isLoaded();
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup container, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            this.activity = activity;
            paused = false;
            shown = false;
            // Reports failure straight away without touching the SDK.
            if (activity == null) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "activity is null"));
                return;
            }
            // The "placementId" server extra is used as the only ad id in the slot request.
            String slotId = (String) serverExtra.get("placementId");
            List<String> adsList = new ArrayList<>(1);
            adsList.add(slotId);
            AdSlotParam.Builder adSlotParamBuilder = new AdSlotParam.Builder();
            adSlotParamBuilder.setAdIds(adsList).setDeviceType(4).setOrientation(Configuration.ORIENTATION_PORTRAIT);
            // When no ad is available, load failure is reported and no splash view is created.
            boolean isSplashAdAvailable = HiAdSplash.getInstance(activity).isAvailable(adSlotParamBuilder.build());
            SGVivaLog.i(tag + "---loadAd:" + slotId + ":" + isSplashAdAvailable);
            if (!isSplashAdAvailable) {
                callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "HiAdSplash isAvailable"));
                return;
            }
            splashView = new PPSSplashView(activity);
            // Builds a second AdSlotParam from the same builder, with the same settings as the one
            // checked above.
            splashView.setAdSlotParam(adSlotParamBuilder.build());
            splashView.setAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    SGVivaLog.i(tag + "----onAdFailedToLoad: " + errorCode);
                    callLoadFail(new TBVivaAdapterError(errorCode, "onAdFailedToLoad"));
                }

                @Override
                public final void onAdLoaded() {
                    callLoadSuccess();
                }

                @Override
                public final void onAdDismissed() {
                    // A dismiss that arrives before showAd has run is not reported.
                    if (shown) {
                        callSplashAdClosed();
                    }
                }
            });
            splashView.setAdActionListener(new AdActionListener() {
                @Override
                public final void onAdShowed() {
                }

                @Override
                public final void onAdClick() {
                    callSplashAdClick();
                }
            });
            splashView.loadAd();
        } catch (Exception e) {
            callLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void onCreate(Activity activity) {
        SGVivaLog.i(getClass().getSimpleName() + " onCreate " + activity.getClass().getName());
    }

    @Override
    public void onDestroy(Activity activity) {
        SGVivaLog.i(getClass().getSimpleName() + " onDestroy " + activity.getClass().getName());
    }

    @Override
    public void onPause(Activity activity) {
        // Pauses from any other activity are ignored.
        if ((this.activity != null) && (this.activity.equals(activity))) {
            SGVivaLog.i(getClass().getSimpleName() + " onPause " + activity.getClass().getName());
            paused = true;
        }
    }

    @Override
    public void onStart(Activity activity) {
        SGVivaLog.i(getClass().getSimpleName() + " onStart " + activity.getClass().getName());
    }

    @Override
    public void onStop(Activity activity) {
        SGVivaLog.i(getClass().getSimpleName() + " onStop " + activity.getClass().getName());
    }

    @Override
    public void onResume(Activity activity) {
        if ((this.activity != null) && (this.activity.equals(activity))) {
            SGVivaLog.i(getClass().getSimpleName() + " onResume " + activity.getClass().getName());
            // Example: showAd sets shown, the user leaves and onPause sets paused, then the user
            // returns and this reports the close. paused is then reset.
            if (shown && paused) {
                callSplashAdClosed();
            }
            paused = false;
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> localExtras) {
        try {
            // Set before the readiness check, so it is true even when the show fails.
            shown = true;
            if (splashView != null && splashView.isLoaded()) {
                container.removeAllViews();
                // The container's existing children are removed first, and the splash fills it in
                // both directions.
                container.addView(splashView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                callSplashAdShow();
                SGVivaLog.i(getClass().getSimpleName() + " presentVideoAd");
            } else {
                callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "splashAdView is null or not ready"));
            }
            // Clears any pause recorded before the show, so a resume that follows does not count
            // it.
            paused = false;
        } catch (Exception e) {
            callSplashAdShowError(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
