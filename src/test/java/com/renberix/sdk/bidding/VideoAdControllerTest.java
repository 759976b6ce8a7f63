/*
 * Checks the three guards in VideoAdController's load: no SDK app id, an empty placement id, and a
 * second load while the first is still running. It also checks that only the one allowed load
 * reaches the network adapter.
 */
package com.renberix.sdk.bidding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.strategy.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest {
    /**
     * Listener callbacks append here in order; JUnit makes a fresh test instance per test, so it
     * starts empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each call builds a new controller that shares the events list.
     */
    private VideoAdController controller() {
        return new VideoAdController(new TBVivaAdRequest("silent", "user", null), new VideoAdController.LoadListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                events.add("loaded");
            }

            @Override
            public void onVideoAdLoadFail(TBVivaError error, String placementId) {
                events.add(error.name());
            }
        }, null);
    }

    @Test
    public void requestFiltersRefuseUninitialisedSdkEmptyPlacementAndSecondLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoAdController controller = controller();
        // The adapter's list is static and outlives earlier tests.
        TestAdapter.loads.clear();
        // An empty app id leaves the SDK uninitialised, so this load reports ERROR_NOT_INIT.
        TBVivaAd.sharedAds().startWithAppId(app, "");
        controller.loadAd(new TBVivaAdRequest("silent", "user", null), false);

        TBVivaAd.sharedAds().startWithAppId(app, "app");
        // The only source id, "silent", matches neither "fill" nor "nofill", so its load never
        // answers and stays in progress.
        AdConfigManager.getInstance().parse("{\"placements\": {" + TestAdapter.placement("silent", "", "", "silent", "10") + "}}");
        controller().loadAd(new TBVivaAdRequest("", "user", null), false);
        // This load reaches the adapter; the next one on the same controller finds it still
        // loading and gets ERROR_AD_LOAD_FAIL_LOADING.
        controller.loadAd(new TBVivaAdRequest("silent", "user", null), false);
        controller.loadAd(new TBVivaAdRequest("silent", "user", null), false);
        // Runs the tasks queued on the main looper so that posted callbacks land before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("ERROR_NOT_INIT", "ERROR_PLACEMENT_ID_IS_EMPTY", "ERROR_AD_LOAD_FAIL_LOADING"), events);
        assertEquals(Arrays.asList("silent"), TestAdapter.loads);
    }
}
