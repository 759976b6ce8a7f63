// Stand-in for the Huawei ads SDK's reward ad (com.huawei.hms.ads.reward, not served).
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.HiAd;

/**
 * A reward ad for one slot. {@link #loadAd} answers on the main looper: loaded for a slot that fills
 * ({@link HiAd#hasFill}), {@link HiAd#ERROR_NO_FILL} for one with no fill. {@link #show} puts a
 * full-screen view with a "Close" control over the activity and reports opened; after
 * {@link #PLAY_TIME_MS} of play it reports rewarded, removes its view and reports closed. A click on
 * "Close" before then removes the view and reports closed with no reward. An ad shows once.
 */
public class RewardAd {
    /** How long the ad plays before it grants the reward. */
    public static final long PLAY_TIME_MS = 15000;
    /** The error code {@link #show} reports for an ad that is not loaded (or already shown). */
    private static final int ERROR_NOT_LOADED = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String slotId;
    private boolean loaded;

    public RewardAd(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void loadAd(RewardAdLoadListener listener) {
        // Nothing is fetched here; the real ad loads its content from the ad network.
        handler.post(() -> {
            loaded = HiAd.hasFill(slotId);
            HiAd.getInstance(context).log("reward " + slotId + (loaded ? ": loaded" : ": no fill"));
            if (loaded) {
                listener.onRewardAdLoaded();
            } else {
                listener.onRewardAdFailedToLoad(HiAd.ERROR_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!loaded) {
            listener.onRewardAdFailedToShow(ERROR_NOT_LOADED);
            return;
        }
        loaded = false;
        FrameLayout adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.BLACK);
        TextView close = new TextView(activity);
        close.setText("Close");
        adView.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        Runnable end = () -> {
            listener.onRewarded();
            close(adView, listener);
        };
        close.setOnClickListener(v -> {
            handler.removeCallbacks(end);
            close(adView, listener);
        });
        activity.addContentView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onRewardAdOpened();
        handler.postDelayed(end, PLAY_TIME_MS);
    }

    private static void close(View adView, RewardAdStatusListener listener) {
        ((ViewGroup) adView.getParent()).removeView(adView);
        listener.onRewardAdClosed();
    }
}
