/*
 * Walks one sample game through the whole playable flow in a single test. It preloads, lists
 * sub-packages, and starts a playable with a 5 s reward and a 10 s cap that then runs to the end
 * page. It pins a shortcut and opens it through RpkEntryActivity, then starts by deep link and
 * finally tries a game the store lacks. Every GameActivity has its PlayableView's event callback
 * wired to the events list. The private await removes the awaited type from that list, so each
 * wait needs a fresh event. The store rule must have added the game before anything loads it.
 */
package com.huawei.qgplayablelitesdk.api.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgplayablebusiness.api.PlayableService;
import com.huawei.qgplayablebusiness.api.SampleGameStore;
import com.huawei.qgplayablebusiness.api.bean.SubpackageInfo;
import com.huawei.qgplayablebusiness.view.rpkloader.RpkEntryActivity;
import com.huawei.qgplayablelitesdk.api.QGPlayableLiteSDK;
import com.huawei.qgplayablelitesdk.api.bean.LitePlayableInfo;
import com.huawei.qgplayablelitesdk.api.bean.PlayableConfig;
import com.huawei.qgplayablelitesdk.api.callback.LitePreloadPlayableCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An app showing playables: the store stand-in serves a sample game, the SDK is pointed at it and trusts its root
 * (SampleGameStore). Prints the preload result, the game's playable sub-packages, the events, the URL the WebView
 * loads, the shortcut and the deep link it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableExample {
    @Rule
    public final SampleGameStore store = new SampleGameStore();

    /**
     * Event types in arrival order; the callback appends to this list and await removes the entry
     * it waited for.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** The app's activity: it holds a PlayableView. */
    public static class GameActivity extends ComponentActivity {
        /**
         * Read directly by run() to start playables and to press back.
         */
        PlayableView playableView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            playableView = new PlayableView(this);
            setContentView(playableView);
        }
    }

    @Test
    public void run() throws Exception {
        store.addGame("com.sample.game");
        System.out.println("== preloadPlayable com.sample.game / play");
        BlockingQueue<String> preloaded = new LinkedBlockingQueue<>();
        QGPlayableLiteSDK.preloadPlayable(RuntimeEnvironment.getApplication(), info("com.sample.game", "play"),
            new LitePreloadPlayableCallback() {
                @Override
                public void onPreloadFailed(int errorCode, String errorMsg) {
                    preloaded.add("onPreloadFailed " + errorCode + " " + errorMsg);
                }

                @Override
                public void onPreloadSuccess(int errorCode, String dir) {
                    preloaded.add("onPreloadSuccess " + errorCode + " " + dir);
                }
            });
        // await blocks until the callback has queued its line, running the main looper meanwhile.
        System.out.println("callback " + SampleGameStore.await(preloaded::poll));

        System.out.println("== getPlayablePackages of the unpacked game");
        for (SubpackageInfo subpackage : new PlayableService().getPlayablePackages(store.gameDir.getPath())) {
            System.out.println(subpackage.getName() + ": resource " + subpackage.getResource());
        }

        System.out.println("== startPlayable com.sample.game / play (reward after 5 s, 10 s at most)");
        GameActivity activity = newActivity();
        // info sets a 5 s reward time and a 10 s maximum; the 10 s idle below uses up the maximum
        // so that the end page is showing.
        activity.playableView.startPlayable(info("com.sample.game", "play"));
        await("PackageLoadedShow");
        // The WebView is picked out by type because the playable layout holds other children as
        // well.
        ViewGroup layout = activity.findViewById(R.id.playable_view_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                System.out.println("WebView loads " + shadowOf((WebView) layout.getChildAt(i)).getLastLoadedUrl());
            }
        }
        System.out.println("-- 10 s of play");
        // Advancing the main looper clock by 10 s runs the countdown past the 5 s reward up to the
        // 10 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("-- tap add to desktop on the end page");
        activity.findViewById(R.id.playable_add_shortcut).performClick();
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        // The pinned shortcut is polled for until it appears rather than read straight after the
        // click.
        ShortcutInfo shortcut = SampleGameStore.await(() -> shortcutManager.getPinnedShortcuts().isEmpty() ? null
            : shortcutManager.getPinnedShortcuts().get(0));
        System.out.println("pinned shortcut \"" + shortcut.getShortLabel() + "\": " + shortcut.getIntent());
        // Creating RpkEntryActivity with the shortcut's intent shows which activity it starts next
        // and whether it finishes itself.
        RpkEntryActivity entry = Robolectric.buildActivity(RpkEntryActivity.class, shortcut.getIntent()).create().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        System.out.println("RpkEntryActivity starts " + started.getAction() + " " + started.getData()
            + (entry.isFinishing() ? " and finishes" : ""));
        // Back closes the first playable before a fresh activity is built for the deep-link run.
        activity.playableView.onBackPressed();

        System.out.println("== startPlayableByDeepLink, then back press");
        activity = newActivity();
        // The query carries the sub-package and the same 5 s reward and 10 s maximum that info
        // sets; the second argument is the bare game link.
        activity.playableView.startPlayableByDeepLink(
            "hap://app/com.sample.game?subpackageName=play&rewardTime=5&maxTime=10", "hap://app/com.sample.game");
        await("PackageLoadedShow");
        activity.playableView.onBackPressed();

        System.out.println("== startPlayable com.sample.absent, a game the store lacks");
        // No game was added under this name, so the run is expected to end on the error page
        // rather than loading.
        newActivity().playableView.startPlayable(info("com.sample.absent", "play"));
        await("ErrorPageShow");
    }

    private GameActivity newActivity() {
        // setup drives the activity to resumed, so onCreate has already made the PlayableView when
        // the callback is attached.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.playableView.setPlayableEventCallBack(event -> {
            events.add(event.getEventType());
            System.out.println("event " + event.getEventType()
                + (event.getEventMsg() == null ? "" : " " + event.getEventMsg()));
        });
        return activity;
    }

    private void await(String eventType) throws InterruptedException {
        // remove takes out one matching entry, so the two waits for PackageLoadedShow in run each
        // consume a separate event.
        SampleGameStore.await(() -> events.remove(eventType) ? eventType : null);
    }

    private static LitePlayableInfo info(String packageName, String subpackageName) {
        PlayableConfig config = new PlayableConfig();
        config.setRewardTime(5);
        config.setMaxTime(10);
        LitePlayableInfo info = new LitePlayableInfo();
        info.setGamePackageName(packageName);
        info.setIndependentSubpackageName(subpackageName);
        info.setPlayableConfig(config);
        return info;
    }
}
