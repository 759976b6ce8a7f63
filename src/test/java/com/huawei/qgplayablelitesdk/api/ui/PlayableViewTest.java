/*
 * Tests PlayableView inside a plain ComponentActivity against games served by SampleGameStore. It
 * covers the page shown after loading, the countdown to the reward and end page and its pause with
 * the activity, and back press. It also covers starting by deep link, the add-to-desktop shortcut
 * and its entry activity, the error page for an unknown game, and one CustomCountDownTimer case.
 * setUp records each event as its type, followed by result and error code whenever its message
 * parses as a PlayableResult. play adds the game, starts it and waits for PackageLoadedShow, and
 * idle advances the main looper clock that drives the timers.
 */
package com.huawei.qgplayablelitesdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.ads.reward.R;
import com.huawei.qgplayablebusiness.CustomCountDownTimer;
import com.huawei.qgplayablebusiness.api.SampleGameStore;
import com.huawei.qgplayablebusiness.view.over.PlayableErrorView;
import com.huawei.qgplayablebusiness.view.rpkloader.RpkEntryActivity;
import com.huawei.qgplayablelitesdk.api.bean.LitePlayableInfo;
import com.huawei.qgplayablelitesdk.api.bean.LiteSdkErrorCode;
import com.huawei.qgplayablelitesdk.api.bean.PlayableConfig;
import com.huawei.qgplayablelitesdk.api.bean.PlayableResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayableViewTest {
    @Rule
    public final SampleGameStore store = new SampleGameStore();

    private final List<String> events = new CopyOnWriteArrayList<>();

    private ActivityController<ComponentActivity> controller;

    private PlayableView view;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        view = new PlayableView(controller.get());
        controller.get().setContentView(view);
        view.setPlayableEventCallBack(event -> {
            PlayableResult result = JSONObject.parseObject(event.getEventMsg(), PlayableResult.class);
            // A null parse result records the bare type. Otherwise the type is followed by
            // result/errorCode, so a granted reward reads RewardResult 1/0.
            events.add(result == null ? event.getEventType()
                : event.getEventType() + " " + result.getResult() + "/" + result.getErrorCode());
        });
    }

    @Test
    public void startPlayableShowsTheGamePage() throws Exception {
        play("com.sample.view", 5, 10);
        assertEquals(Arrays.asList("LaunchPageShow", "PackageLoadedShow"), events);
        String url = shadowOf(find(WebView.class)).getLastLoadedUrl();
        // The page must be a file URL ending in the game package's index.html, and the WebView
        // must not let file URLs read other file URLs.
        assertTrue(url, url.startsWith("file:///") && url.endsWith("/com.sample.view/index.html"));
        assertFalse(find(WebView.class).getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void countsDownToTheRewardAndTheEndPageAndPausesWithTheActivity() throws Exception {
        play("com.sample.countdown", 5, 10);
        // While paused, 20 s pass with no effect. After resume, 4 s still leave PackageLoadedShow
        // last, the fifth second grants the reward, and 5 more reach the 10 s end page.
        controller.pause();
        idle(20);
        controller.resume();
        idle(4);
        assertEquals("PackageLoadedShow", events.get(events.size() - 1));
        idle(1);
        assertEquals("RewardResult 1/0", events.get(events.size() - 1));
        idle(5);
        assertEquals("EndPageShow", events.get(events.size() - 1));
    }

    @Test
    public void aFinishedCountdownStaysFinishedOverPauseAndResume() {
        AtomicInteger finishes = new AtomicInteger();
        // A 2 s timer with 1 s ticks finishes within the first 3 s idle, and pausing and resuming
        // after that must not fire onTimerFinish a second time.
        CustomCountDownTimer timer = new CustomCountDownTimer(2000, 1000) {
            @Override
            public void onTimerTick(long millisUntilFinished) {
            }

            @Override
            public void onTimerFinish() {
                finishes.incrementAndGet();
            }
        };
        timer.start();
        idle(3);
        timer.pause();
        timer.resume();
        idle(3);
        assertEquals(1, finishes.get());
    }

    @Test
    public void backPressClosesWithoutReward() throws Exception {
        play("com.sample.back", 5, 10);
        view.onBackPressed();
        // The first two events are LaunchPageShow and PackageLoadedShow; back must then report
        // result 0, meaning no reward, followed by the close.
        assertEquals(Arrays.asList("RewardResult 0/0", "PageClose"), events.subList(2, events.size()));
    }

    @Test
    public void startPlayableByDeepLinkTakesTheGameAndConfigFromTheLink() throws Exception {
        store.addGame("com.sample.link");
        // The link's query gives sub-package play, a 2 s reward and a 3 s limit, so 3 s of idle
        // yield both the reward and the end page.
        view.startPlayableByDeepLink("hap://app/com.sample.link?subpackageName=play&rewardTime=2&maxTime=3",
            "hap://app/com.sample.link");
        awaitEvent("PackageLoadedShow");
        idle(3);
        assertEquals(Arrays.asList("LaunchPageShow", "PackageLoadedShow", "RewardResult 1/0", "EndPageShow"),
            events);
    }

    @Test
    public void addToDesktopMakesAShortcutThatStartsTheGamesDeepLink() throws Exception {
        // A 1 s reward and a 2 s limit make 2 s of idle enough to reach the end page that holds
        // the add-to-desktop button.
        play("com.sample.shortcut", 1, 2);
        idle(2);
        controller.get().findViewById(R.id.playable_add_shortcut).performClick();
        ShortcutManager shortcutManager = controller.get().getSystemService(ShortcutManager.class);
        ShortcutInfo shortcut = SampleGameStore.await(() -> shortcutManager.getPinnedShortcuts().isEmpty() ? null
            : shortcutManager.getPinnedShortcuts().get(0));
        assertEquals("AddShortCutClick", events.get(events.size() - 1));

        RpkEntryActivity entry = Robolectric.buildActivity(RpkEntryActivity.class, shortcut.getIntent()).create().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hap://app/com.sample.shortcut", started.getDataString());
        assertTrue(entry.isFinishing());
        // Without the rpk_load_deeplink extra the entry activity has no link to open, yet it must
        // still finish.
        Intent noLink = new Intent(shortcut.getIntent());
        noLink.removeExtra("rpk_load_deeplink");
        assertTrue(Robolectric.buildActivity(RpkEntryActivity.class, noLink).create().get().isFinishing());
    }

    @Test
    public void aGameTheStoreLacksShowsTheErrorPage() throws Exception {
        view.startPlayable(info("com.sample.missing", 5, 10));
        awaitEvent("ErrorPageShow");
        // The missing game must report result -1 with RPK_TYPE_NOT_GAME before the error page
        // shows, and no PackageLoadedShow in between.
        assertEquals(Arrays.asList("LaunchPageShow", "RewardResult -1/" + LiteSdkErrorCode.RPK_TYPE_NOT_GAME,
            "ErrorPageShow"), events);
        assertEquals(View.VISIBLE, find(PlayableErrorView.class).getVisibility());
    }

    private static LitePlayableInfo info(String packageName, int rewardTime, int maxTime) {
        PlayableConfig config = new PlayableConfig();
        config.setRewardTime(rewardTime);
        config.setMaxTime(maxTime);
        LitePlayableInfo info = new LitePlayableInfo();
        info.setGamePackageName(packageName);
        info.setIndependentSubpackageName("play");
        info.setPlayableConfig(config);
        return info;
    }

    private void play(String packageName, int rewardTime, int maxTime) throws Exception {
        store.addGame(packageName);
        view.startPlayable(info(packageName, rewardTime, maxTime));
        awaitEvent("PackageLoadedShow");
    }

    private void awaitEvent(String type) throws InterruptedException {
        // Unlike the wait in PlayableExample, this one only checks presence, so events stay in the
        // list for the exact-sequence assertions.
        SampleGameStore.await(() -> events.contains(type) ? type : null);
    }

    private static void idle(int seconds) {
        // Advances the main looper clock by whole seconds, running every timer callback due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private <T> T find(Class<T> type) {
        // Searches only the direct children of the playable layout, and fails the test if none of
        // them is of the requested type.
        ViewGroup layout = controller.get().findViewById(R.id.playable_view_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i))) {
                return type.cast(layout.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the playable layout");
    }
}
