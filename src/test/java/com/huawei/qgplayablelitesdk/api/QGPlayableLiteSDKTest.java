/*
 * Drives QGPlayableLiteSDK end to end against SampleGameStore. It fetches a playable sub-package
 * directory, reuses the installed copy once the server is down, stages a newer version in the
 * background and installs it on the following call, preloads, and rejects bad names. getDir and
 * the preload test turn the asynchronous callbacks into one string through a blocking queue.
 * Success gives the directory and failure gives "failed " plus the code, and SampleGameStore.await
 * polls for it while running the main looper.
 */
package com.huawei.qgplayablelitesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.playablestore.PlayableStoreServer;
import com.huawei.qgbase.util.AppFileUtils;
import com.huawei.qgplayablebusiness.api.SampleGameStore;
import com.huawei.qgplayablelitesdk.api.bean.LitePlayableInfo;
import com.huawei.qgplayablelitesdk.api.bean.LiteSdkErrorCode;
import com.huawei.qgplayablelitesdk.api.callback.LiteDownloadPlayableCallback;
import com.huawei.qgplayablelitesdk.api.callback.LitePreloadPlayableCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class QGPlayableLiteSDKTest {
    @Rule
    public final SampleGameStore store = new SampleGameStore();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsTheSubpackageThenTakesTheInstalledCopy() throws Exception {
        store.addGame("com.sample.dir");
        // The first request uses the plain resource name play and must return a directory that
        // holds the unpacked index.html.
        String dir = getDir(info("com.sample.dir", "play"));
        assertTrue(new File(dir, "index.html").isFile());

        // nothing can be downloaded any more: the second call is answered from the Room record
        store.server.stop();
        // The second request uses the play.wm name and must return the same directory as the
        // first, with no server to download from.
        assertEquals(dir, getDir(info("com.sample.dir", "play.wm")));
    }

    @Test
    public void fetchesANewVersionInTheBackgroundAndInstallsItOnTheNextCall() throws Exception {
        store.addGame("com.sample.upgrade");
        String dir = getDir(info("com.sample.upgrade", "play"));
        // Rewriting index.html and registering version 2 of the same folder gives the server a
        // newer archive with a different size.
        Files.write(new File(store.gameDir, "play/index.html").toPath(), "v2".getBytes(StandardCharsets.UTF_8));
        PlayableStoreServer.Subpackage version2 =
            store.server.addGame("com.sample.upgrade", "Sample", "2", "play", new File(store.gameDir, "play"));

        // This call must still return the installed directory right away, while version 2 is
        // fetched behind it into a temp file named after the sub-package and version.
        assertEquals(dir, getDir(info("com.sample.upgrade", "play")));
        File tempRpk = new File(AppFileUtils.getAppResTmpDir(context, "com.sample.upgrade", false, true),
            "play.wm_temp.rpk.2");
        // Waiting until the temp file reaches version 2's advertised size ensures the background
        // download has finished before the next call.
        SampleGameStore.await(() -> tempRpk.length() == version2.size ? tempRpk : null);

        // The next call must install the staged copy into the same directory, so index.html now
        // reads v2 and the temp file is gone.
        assertEquals(dir, getDir(info("com.sample.upgrade", "play")));
        assertEquals("v2", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(tempRpk.exists());
    }

    @Test
    public void preloadInstallsTheSubpackage() throws Exception {
        store.addGame("com.sample.preload");
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        QGPlayableLiteSDK.preloadPlayable(context, info("com.sample.preload", "play"),
            new LitePreloadPlayableCallback() {
                @Override
                public void onPreloadFailed(int errorCode, String errorMsg) {
                    results.add("failed " + errorCode);
                }

                @Override
                public void onPreloadSuccess(int errorCode, String dir) {
                    results.add(dir);
                }
            });
        String dir = SampleGameStore.await(results::poll);
        assertTrue(new File(dir, "index.html").isFile());
    }

    @Test
    public void refusesAnEmptyNameAndAnRtSubpackage() throws Exception {
        // Each request fails before any download: an empty package name, an empty sub-package name
        // and a name ending in .rt each get their own error code.
        assertEquals("failed " + LiteSdkErrorCode.PACKAGE_NAME_INVALID, getDir(info("", "play")));
        assertEquals("failed " + LiteSdkErrorCode.SUBPACKAGE_NAME_INVALID, getDir(info("com.sample.game", "")));
        assertEquals("failed " + LiteSdkErrorCode.SUBPACKAGE_SUFFIX_INVALID,
            getDir(info("com.sample.game", "play.rt")));
    }

    private static LitePlayableInfo info(String packageName, String subpackageName) {
        LitePlayableInfo info = new LitePlayableInfo();
        info.setGamePackageName(packageName);
        info.setIndependentSubpackageName(subpackageName);
        return info;
    }

    private String getDir(LitePlayableInfo info) throws InterruptedException {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        QGPlayableLiteSDK.getPlayableSubpackageDirAsync(context, info, new LiteDownloadPlayableCallback() {
            @Override
            public void onDownloadFailed(int errorCode, String errorMsg) {
                results.add("failed " + errorCode);
            }

            @Override
            public void onDownloadProcessing(int progress) {
            }

            @Override
            public void onDownloadSuccess(int errorCode, String dir) {
                results.add(dir);
            }
        });
        return SampleGameStore.await(results::poll);
    }
}
