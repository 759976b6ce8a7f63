/*
 * Checks a splash ad end to end. A filled load is shown in a container with its source label at
 * the bottom left, then clicked, then closed when its display time runs out. The test also checks
 * a host pause and resume during loading, and a no-fill placement.
 */
package com.calvimex.tobidhw.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.views.PPSSplashView;
import com.renberix.sdk.TBVivaError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TbHwSplashAdTest {
    private final LifecycleRecorder lifecycle = new LifecycleRecorder(false);
    private final TbHwSplashAd splash = new TbHwSplashAd();
    /**
     * A new instance per test method, so each test starts the host afresh.
     */
    private final Activity activity = LifecycleRecorder.startHost();

    @Test
    public void splashGoesReadyShownClickedClosedWithTheSourceLabelAtTheBottomLeft() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        splash.init(activity, lifecycle, "hw_splash");
        splash.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        splash.showAd(activity, container);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<View> labels = new ArrayList<>();
        container.findViewsWithText(labels, "Ad", View.FIND_VIEWS_WITH_TEXT);
        // The source view is the label's grandparent; its RelativeLayout params carry the
        // bottom-left placement.
        View source = (View) labels.get(0).getParent().getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) source.getLayoutParams();
        // getRule returns RelativeLayout.TRUE for a set verb rule; the margins are in pixels as
        // stored in the params.
        assertEquals(Arrays.asList(RelativeLayout.TRUE, RelativeLayout.TRUE, 50, 100),
                Arrays.asList(params.getRule(RelativeLayout.ALIGN_PARENT_LEFT), params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM),
                        params.leftMargin, params.bottomMargin));
        // Throws ClassCastException if the source view's parent is not a PPSSplashView.
        PPSSplashView splashView = (PPSSplashView) source.getParent();

        splashView.performClick();
        // onAdClose is expected only once the display time has passed after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PPSSplashView.DISPLAY_TIME_MS));
        assertEquals(Arrays.asList("onAdReady(h/hw_splash, {\"ecpm\":\"20\"})", "onAdShow(h/hw_splash, {\"ecpm\":\"20\"})",
                "onAdClick(h/hw_splash, )", "onAdClose(h/hw_splash, )"), lifecycle.calls);
    }

    @Test
    public void pausingAndResumingTheHostWhileTheSplashLoadsClosesNothing() {
        // A separate controller is kept so the test can pause and resume the host.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        splash.init(host.get(), lifecycle, "hw_splash");
        splash.loadAd();
        // Pause and resume happen before the looper runs, so the load finishes with the host
        // resumed; only onAdReady may follow.
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAdReady(h/hw_splash, {\"ecpm\":\"20\"})"), lifecycle.calls);
    }

    @Test
    public void placementWithNoFillEndsInOnAdFailedWithTheSdkCode() {
        splash.init(activity, lifecycle, "hw_splash_nofill");
        splash.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // The code is the SDK's no-fill code; the message lists the source's own error.
        assertEquals(Arrays.asList("onAdFailed(h/hw_splash_nofill, " + TBVivaError.ERROR_AD_NO_FILL.getErrorCode()
                + ", [{\"huawei-hw-splash-nofill\":\"{errorCode: 204, message: onAdFailedToLoad}\"}])"), lifecycle.calls);
    }
}
