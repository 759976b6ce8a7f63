/*
 * Tests SplashAdController's waterfall against TestAdapter sources configured per placement in
 * setUp. It covers loading by price with fallback on no fill, a cheaper fill waiting for a dearer
 * source still loading, the whole-load timeout, and a ready ad that expires before showing. Before
 * each test the shared TBVivaAd is started, the config is parsed, and TestAdapter's static load
 * and show logs are cleared so that only this test's calls appear. Time is moved by idling the SDK
 * handler looper for delayed work, then the main looper where listener callbacks arrive.
 */
package com.renberix.sdk.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashRequest;
import com.renberix.sdk.strategy.AdConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdControllerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Built at field initialisation, so each test has a resumed activity for the controller and
     * its ad containers.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        TBVivaAd.sharedAds().startWithAppId(RuntimeEnvironment.getApplication(), "app");
        // Each placement lists its sources with prices. order has three, concurrent loads two at
        // once, timeout has a fetch_delay of 1000 and one source, and expiring has a
        // ready_expire_time of 1.
        AdConfigManager.getInstance().parse("{\"placements\": {"
                + TestAdapter.placement("order", "", "", "nofill-10", "10", "nofill-30", "30", "fill-20", "20") + ","
                + TestAdapter.placement("expiring", "", "\"ready_expire_time\": 1,", "fill", "10") + ","
                + TestAdapter.placement("timeout", "\"fetch_delay\": 1000,", "", "silent", "10") + ","
                + TestAdapter.placement("concurrent", "\"concurrent_count\": 2,", "", "silent-30", "30", "fill-20", "20") + "}}");
        TestAdapter.loads.clear();
        TestAdapter.shows.clear();
    }

    private SplashAdController controller(String placementId) {
        return new SplashAdController(activity, new TBVivaSplashRequest(placementId, "user", null), new SplashAdController.SplashAdListener() {
            @Override
            public void onSplashAdSuccessLoad(String placementId) {
                events.add("loaded " + placementId);
            }

            @Override
            public void onSplashAdFailToLoad(TBVivaError error, String placementId) {
                events.add("failed " + error.name());
            }

            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                events.add("shown " + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, TBVivaSplashEye splashEye) {
            }
        });
    }

    @Test
    public void sourcesLoadByPriceAndTheNextLoadsWhenOneFails() {
        SplashAdController controller = controller("order");
        controller.loadAdOnly();
        shadowOf(Looper.getMainLooper()).idle();
        // nofill-30 is tried first as the dearest; after it fails, fill-20 loads and fills, so
        // nofill-10 is never requested.
        assertEquals(Arrays.asList("nofill-30", "fill-20"), TestAdapter.loads);
        assertEquals(Arrays.asList("loaded order"), events);

        controller.showWithContainer(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded order", "shown fill-20"), events);
    }

    @Test
    public void cheaperSourceWaitsForADearerOneStillLoading() {
        SplashAdController controller = controller("concurrent");
        controller.loadAdOnly();
        // At 2999 ms the test expects fill-20 loaded but held back while silent-30 is still
        // loading. One more millisecond releases it, and concurrent then reports loaded and shows
        // fill-20.
        shadowOf(TBVivaAd.sharedAds().getTobidHandlerLooper()).idleFor(Duration.ofMillis(2999));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("silent-30", "fill-20"), TestAdapter.loads);
        assertTrue(events.isEmpty());

        shadowOf(TBVivaAd.sharedAds().getTobidHandlerLooper()).idleFor(Duration.ofMillis(1));
        shadowOf(Looper.getMainLooper()).idle();
        controller.showWithContainer(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded concurrent", "shown fill-20"), events);
    }

    @Test
    public void wholeLoadTimeoutEndsInTimeOutError() {
        controller("timeout").loadAdOnly();
        // With a fetch_delay of 1000, nothing may arrive at 999 ms, and the time-out error must
        // arrive once the 1000th millisecond passes.
        shadowOf(TBVivaAd.sharedAds().getTobidHandlerLooper()).idleFor(Duration.ofMillis(999));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        shadowOf(TBVivaAd.sharedAds().getTobidHandlerLooper()).idleFor(Duration.ofMillis(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed ERROR_LOAD_AD_TIME_OUT"), events);
    }

    @Test
    public void readyAdPastItsValidTimeIsNotShown() throws Exception {
        SplashAdController controller = controller("expiring");
        controller.loadAdOnly();
        shadowOf(Looper.getMainLooper()).idle();
        // A real 20 ms sleep, not looper idling, lets the ready_expire_time of 1 lapse before show
        // is called.
        Thread.sleep(20);

        controller.showWithContainer(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded expiring", "failed ERROR_AD_PLAY_NETWORK_EXPIRED"), events);
        // The expired ad must be reported as ERROR_AD_PLAY_NETWORK_EXPIRED and never handed to the
        // adapter's show.
        assertTrue(TestAdapter.shows.isEmpty());
    }
}
