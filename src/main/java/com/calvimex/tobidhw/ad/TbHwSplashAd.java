/*
 * Adapts an SDK splash ad to the host's ISplashAd contract and forwards its callbacks to
 * AdLifecycle. init adds a full-window RelativeLayout to the activity's decor view and builds the
 * splash with its listener. loadAd only preloads. showAd either shows the preloaded ad or loads
 * and shows in one step, depending on isReadyCanShow. After the ad appears, the views under the
 * container are walked to move the ad-source label to the bottom-left. mAdContainer is shared
 * state: it starts as the internal overlay and is replaced by the caller's container in showAd.
 */
package com.calvimex.tobidhw.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvimex.tobidhw.utils.AdUtils;
import com.calvimex.tobidhw.utils.UIUtils;
import com.huawei.openalliance.ad.views.PPSSplashAdSourceView;
import com.huawei.openalliance.ad.views.PPSSplashLabelView;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.splash.TBVivaSplash;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashListener;
import com.renberix.sdk.splash.TBVivaSplashRequest;
import com.xm.cmycontrol.adsource.AdLifecycle;
import com.xm.cmycontrol.adsource.ISplashAd;

public class TbHwSplashAd implements ISplashAd {
    private TBVivaSplash splashAd;
    private String mPosId;
    private Activity mActivity;
    private AdLifecycle mAdLifecycle;
    /**
     * Set by a successful load and cleared by loadAd and by showing a preloaded ad, so each
     * successful preload is used by one showAd only.
     */
    private boolean isReadyCanShow = false;
    private String reportJson = "";
    private ViewGroup mAdContainer;

    @Override
    public void init(Activity activity, AdLifecycle adLifecycle, String posId) {
        mAdLifecycle = adLifecycle;
        mActivity = activity;
        mPosId = posId;

        initSplashAd();
    }

    private void initSplashAd(){
        initAdContainer();

        TBVivaSplashRequest splashRequest = new TBVivaSplashRequest(mPosId,"",null);
        splashAd = new TBVivaSplash(mActivity, splashRequest, new TBVivaSplashListener() {
            @Override
            public void onSplashAdSuccessLoad(String placementId) {
                isReadyCanShow = true;
                reportJson = AdUtils.geteCPMReportJson(splashAd.checkValidAdCaches());
                mAdLifecycle.onAdReady(TbHwSplashAd.this, reportJson);
            }

            @Override
            public void onSplashAdFailToLoad(TBVivaError error, String placementId) {
                mAdLifecycle.onAdFailed(TbHwSplashAd.this, String.valueOf(error.getErrorCode()), error.getMessage());
                // Empties and hides whichever container mAdContainer currently holds: the overlay
                // before showAd, or the caller's container after it.
                removeSplash();
            }

            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                mAdLifecycle.onAdShow(TbHwSplashAd.this, reportJson);
                // Runs once the ad is presented, when the SDK views exist under mAdContainer; the
                // walk starts at depth 0.
                traverseViewTree(mAdContainer, 0);
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                mAdLifecycle.onAdClick(TbHwSplashAd.this, "");
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, TBVivaSplashEye adSplashEye) {
                mAdLifecycle.onAdClose(TbHwSplashAd.this, "");
            }
        });
    }


    // Moves the splash ad source label to the bottom-left of the splash view
    private void traverseViewTree(View view, int level) {
        if (view == null) {
            return;
        }
        // The label's grandparent must be the ad-source view, and that view's parent must be the
        // splash view. Only then is the source view detached, re-anchored and re-added, which ends
        // the walk. Otherwise the search goes on depth-first through the children.
        if (view instanceof PPSSplashLabelView) {
            ViewGroup adSourceView = (ViewGroup) view.getParent().getParent();
            if (adSourceView instanceof PPSSplashAdSourceView){

                ViewGroup adSourceParent = (ViewGroup) adSourceView.getParent();
                if (adSourceParent instanceof PPSSplashView){
                    PPSSplashView splashView = (PPSSplashView) adSourceParent;

                    splashView.removeView(adSourceView);

                    // Reuses the view's own RelativeLayout params so its size and existing rules
                    // carry over. setMargins gives a 50dp left margin and a zero bottom margin,
                    // and the later bottomMargin assignment replaces that zero with 100dp.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adSourceView.getLayoutParams();

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    layoutParams.setMargins(UIUtils.dp2px(mActivity, 50), 0,0,0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams.bottomMargin = UIUtils.dp2px(mActivity, 100);

                    // The view must be re-added after removeView, or it would vanish from the
                    // splash view.
                    splashView.addView(adSourceView, layoutParams);
                    return;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                traverseViewTree(viewGroup.getChildAt(i), level + 1);
            }
        }
    }

    private void removeSplash() {
        mAdContainer.removeAllViews();
        mAdContainer.setVisibility(View.INVISIBLE);
    }

    private void initAdContainer() {
        // Added to the decor view with MATCH_PARENT in both directions, so it covers the whole
        // window.
        mAdContainer = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ((ViewGroup)mActivity.getWindow().getDecorView()).addView(mAdContainer, params);
    }

    @Override
    public void loadAd() {
        // Clearing the flag first means that a showAd arriving before this preload finishes falls
        // through to loadAdAndShow.
        isReadyCanShow = false;
        splashAd.loadAdOnly();
    }

    @Override
    public void showAd(Activity activity, ViewGroup adContainer) {
        ((ViewGroup)mActivity.getWindow().getDecorView()).removeView(mAdContainer);
        // The overlay has just been taken off the decor view; from here on, removeSplash and the
        // label walk act on the caller's container.
        mAdContainer = adContainer;
        // Example: after onSplashAdSuccessLoad the flag is true, so the cached ad is shown and the
        // flag is reset. A second showAd without a new load then calls loadAdAndShow.
        if (isReadyCanShow) {
            splashAd.showAd(adContainer);
            isReadyCanShow = false;
        } else {
            splashAd.loadAdAndShow(adContainer);
        }
    }

    @Override
    public String getPosId() {
        return mPosId;
    }

    @Override
    public String getADSourceName() {
        return "h";
    }
}
