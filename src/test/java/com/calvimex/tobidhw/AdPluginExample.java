/*
 * Loads each router entry class by reflection and prints what it reports, then starts the host and
 * prints the app id and each SDK model. It then drives a filled and a no-fill splash load and a
 * filled and a no-fill reward video show. Under Robolectric the main looper does not run on its
 * own. Each step therefore drains it with idle() or moves its clock with idleFor, so the
 * recorder's printed callbacks appear between the step lines in order.
 */
package com.calvimex.tobidhw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calvimex.tobidhw.ad.LifecycleRecorder;
import com.calvimex.tobidhw.ad.TbHwRewardVideoAd;
import com.calvimex.tobidhw.ad.TbHwSplashAd;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.renberix.sdk.TBVivaAd;
import com.xm.cmycontrol.CMYSDK;
import com.ym.sdk.router.IRegisterRouter;
import com.ym.sdk.sdkmodel.YMSdkModel;
import com.ym.sdk.sdkmodel.YMSdkModelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The host's part, printed: its router reads the plug-in's router entries, it gives the plug-in the Huawei app id,
 * inits it and runs its splash and reward video ads. Start it with {@code mvn -B -q test -Dtest=AdPluginExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginExample {
    /**
     * Built with print true, so every AdLifecycle call is printed as it is noted, interleaved with
     * the step lines.
     */
    private final LifecycleRecorder lifecycle = new LifecycleRecorder(true);

    @Test
    public void run() throws Exception {
        System.out.println("Router entries:");
        for (String entry : new String[]{"SDKRegister07f8bf8ac", "SDKRegister5419c999c", "SDKRegistera33053763", "SDKRegisterb34eda6a1",
                "SDKRegisterbe5bdaf58", "SDKRegisterd8bba67e8", "SDKRegisterf7a05308c"}) {
            // newInstance needs a public no-argument constructor; a missing class or constructor
            // throws out of run, which declares throws Exception.
            IRegisterRouter router = (IRegisterRouter) Class.forName("com.ym.sdk.register." + entry).newInstance();
            System.out.println("    " + entry + ": " + router.getName() + ", level " + router.getLevel()
                    + ", " + router.getSdkClass() + ", " + router.getPluginClass());
        }

        // Must come before the app id read and the model list, because startHost sets the app id
        // and runs the plug-in's init.
        Activity activity = LifecycleRecorder.startHost();
        System.out.println("CMYSDK Huawei app id: " + CMYSDK.getAppIdParameter().getHuaweiAdParameter());
        for (YMSdkModel model : YMSdkModelUtils.getSdkModels()) {
            System.out.println("TbHwInit.init: SDK initialised " + TBVivaAd.sharedAds().isInit() + ", SDK model added: "
                    + model.getSdkName() + " " + model.getVersion() + " init code " + model.getInitCode());
        }

        // The splash is shown into a container set as the activity's content, so findViewsWithText
        // can reach its views afterwards.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        TbHwSplashAd splash = new TbHwSplashAd();
        System.out.println("Splash hw_splash: init, loadAd()");
        splash.init(activity, lifecycle, "hw_splash");
        splash.loadAd();
        // Runs the tasks queued by loadAd, so the load's callbacks arrive before showAd is called.
        idle();
        System.out.println("showAd(activity, container)");
        splash.showAd(activity, container);
        idle();
        ArrayList<View> labels = new ArrayList<>();
        container.findViewsWithText(labels, "Ad", View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException if no view with the text "Ad" was added to the
        // container.
        View label = labels.get(0);
        // The label's grandparent is the source view, whose parent is the splash view, as
        // TbHwSplashAdTest also finds.
        View splashView = (View) label.getParent().getParent().getParent();
        int[] at = new int[2];
        int[] splashAt = new int[2];
        label.getLocationInWindow(at);
        splashView.getLocationInWindow(splashAt);
        float density = activity.getResources().getDisplayMetrics().density;
        // Window pixels are turned into dp by dividing by density and rounding; at density 2, a
        // label 100 px right of the splash's left edge prints 50 dp. The bottom gap is the
        // splash's bottom edge minus the label's bottom edge.
        System.out.println("    source label in the " + splashView.getClass().getSimpleName() + ": " + Math.round((at[0] - splashAt[0]) / density)
                + " dp from the left, " + Math.round((splashAt[1] + splashView.getHeight() - at[1] - label.getHeight()) / density) + " dp above the bottom");
        System.out.println("tap on the ad");
        splashView.performClick();
        System.out.println("wait " + PPSSplashView.DISPLAY_TIME_MS + " ms");
        // Moves the looper clock by the display time, so delayed tasks such as the splash's close
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PPSSplashView.DISPLAY_TIME_MS));

        System.out.println("Splash hw_splash_nofill: init, loadAd()");
        // A fresh ad object for the no-fill placement.
        splash = new TbHwSplashAd();
        splash.init(activity, lifecycle, "hw_splash_nofill");
        splash.loadAd();
        idle();

        System.out.println("Reward video hw_reward: init, showAd()");
        TbHwRewardVideoAd reward = new TbHwRewardVideoAd();
        reward.init(activity, lifecycle, "hw_reward");
        // No loadAd is called; the test's expected calls show onAdReady then onAdShow coming from
        // showAd alone.
        reward.showAd();
        idle();
        System.out.println("wait " + RewardAd.PLAY_TIME_MS + " ms");
        // Lets the play time pass so the reward and close callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardAd.PLAY_TIME_MS));

        System.out.println("Reward video hw_reward_nofill: init, showAd()");
        reward = new TbHwRewardVideoAd();
        reward.init(activity, lifecycle, "hw_reward_nofill");
        reward.showAd();
        idle();
    }

    /**
     * Runs only the tasks due now; delayed ones need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
