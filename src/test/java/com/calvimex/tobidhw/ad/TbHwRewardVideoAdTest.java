/*
 * Checks the order of host callbacks from a reward video in three cases: played to the end, closed
 * early with its Close button, and a placement that fails to load.
 */
package com.calvimex.tobidhw.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.ads.reward.RewardAd;
import com.renberix.sdk.TBVivaError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TbHwRewardVideoAdTest {
    private final LifecycleRecorder lifecycle = new LifecycleRecorder(false);
    private final TbHwRewardVideoAd reward = new TbHwRewardVideoAd();
    /**
     * JUnit makes a new instance for each test method, so startHost runs once per test.
     */
    private final Activity activity = LifecycleRecorder.startHost();

    @Test
    public void watchedToTheEndGivesTheRewardAndClosedBeforeItGivesRewardFailed() {
        reward.init(activity, lifecycle, "hw_reward");
        reward.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardAd.PLAY_TIME_MS));
        // Each string is the recorder's format method(source name/position id, arguments); the
        // empty close argument gives the trailing ", ".
        assertEquals(Arrays.asList("onAdReady(h/hw_reward, {\"ecpm\":\"30\"})", "onAdShow(h/hw_reward, {\"ecpm\":\"30\"})",
                "getReward(h/hw_reward)", "onAdClose(h/hw_reward, )"), lifecycle.calls);

        // Cleared so the second show on the same ad object is checked alone; it reports onAdReady
        // again.
        lifecycle.calls.clear();
        reward.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> close = new ArrayList<>();
        // Searched over the activity's whole window, since the reward video is not shown into a
        // container.
        activity.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAdReady(h/hw_reward, {\"ecpm\":\"30\"})", "onAdShow(h/hw_reward, {\"ecpm\":\"30\"})",
                "rewardFailed(h/hw_reward)", "onAdClose(h/hw_reward, )"), lifecycle.calls);
    }

    @Test
    public void loadFailureGivesRewardFailedAndOnAdFailed() {
        reward.init(activity, lifecycle, "hw_reward_nofill");
        reward.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // rewardFailed comes before onAdFailed, whose code is the SDK's no-fill code and whose
        // message lists the per-source error.
        assertEquals(Arrays.asList("rewardFailed(h/hw_reward_nofill)", "onAdFailed(h/hw_reward_nofill, " + TBVivaError.ERROR_AD_NO_FILL.getErrorCode()
                + ", [{\"huawei-hw-reward-nofill\":\"{errorCode: 204, message: onRewardAdFailedToLoad}\"}])"), lifecycle.calls);
    }
}
