// Stand-in for the Huawei ads SDK's splash view (com.huawei.openalliance.ad.views, not served).
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

/**
 * A splash ad for the first ad id of its slot param. {@link #loadAd()} answers on the main looper: a
 * slot that fills ({@link HiAd#hasFill}) gets its {@link PPSSplashAdSourceView} at the top right and
 * {@link AdListener#onAdLoaded()}; one with no fill gets {@link AdListener#onAdFailedToLoad(int)} with
 * {@link HiAd#ERROR_NO_FILL}. Once attached to a window, the loaded ad reports
 * {@link AdActionListener#onAdShowed()} and dismisses itself after {@link #DISPLAY_TIME_MS} with
 * {@link AdListener#onAdDismissed()}. A click reports {@link AdActionListener#onAdClick()}.
 */
public class PPSSplashView extends RelativeLayout {
    /** How long a shown splash ad stays before it dismisses itself. */
    public static final long DISPLAY_TIME_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSlotParam adSlotParam;
    private AdListener adListener;
    private AdActionListener adActionListener;
    private boolean loaded;
    private boolean shown;

    public PPSSplashView(Context context) {
        super(context);
        setOnClickListener(v -> adActionListener.onAdClick());
    }

    public void setAdSlotParam(AdSlotParam adSlotParam) {
        this.adSlotParam = adSlotParam;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdActionListener(AdActionListener adActionListener) {
        this.adActionListener = adActionListener;
    }

    public void loadAd() {
        String slotId = adSlotParam.getAdIds().get(0);
        handler.post(() -> {
            if (!HiAd.hasFill(slotId)) {
                HiAd.getInstance(getContext()).log("splash " + slotId + ": no fill");
                adListener.onAdFailedToLoad(HiAd.ERROR_NO_FILL);
                return;
            }
            // the creative: a plain pale yellow in place of the ad's image, light enough for the label's grey text
            setBackgroundColor(0xFFFFF59D);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // top right: the top is RelativeLayout's default, so an ALIGN_PARENT_BOTTOM rule moves it down
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(new PPSSplashAdSourceView(getContext()), params);
            loaded = true;
            HiAd.getInstance(getContext()).log("splash " + slotId + ": loaded");
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !shown) {
            shown = true;
            adActionListener.onAdShowed();
            handler.postDelayed(adListener::onAdDismissed, DISPLAY_TIME_MS);
        }
    }
}
