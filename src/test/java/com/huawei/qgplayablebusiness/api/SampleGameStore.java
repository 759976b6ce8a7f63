package com.huawei.qgplayablebusiness.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.playablestore.PlayableStoreServer;
import com.huawei.qgbase.util.CertificateVerifier;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * A sample game (manifest.json and a playable sub-package "play" holding index.html) served by a started store
 * stand-in that the SDK is pointed at and whose root it trusts.
 */
public class SampleGameStore extends TemporaryFolder {
    /**
     * Two sub-packages, so tests can check that only the independent playable one, "play.wm", is
     * picked.
     */
    private static final String MANIFEST = "{\"package\":\"%s\",\"subpackages\":["
        + "{\"name\":\"play.wm\",\"resource\":\"play\",\"independent\":true,"
        + "\"meta\":{\"type\":\"playable\",\"playableOrientation\":\"portrait\"}},"
        + "{\"name\":\"level2\",\"resource\":\"level2\"}]}";

    public PlayableStoreServer server;

    public File gameDir;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new PlayableStoreServer();
        server.start();
        // The store and GES addresses both point at the local server.
        QgPlayableGrsClient.setAddrUrl(QgPlayableGrsClient.KEY_STORE, server.getBaseUrl());
        QgPlayableGrsClient.setAddrUrl(QgPlayableGrsClient.KEY_GES, server.getBaseUrl());
        // The SDK trusts this server's root, so heads it signs will verify.
        CertificateVerifier.getInstance().initialize(server.getRootCertificate(), PlayableStoreServer.SIGNER_OU);
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    /** Writes the game folder and lists its "play" sub-package in the store. */
    public PlayableStoreServer.Subpackage addGame(String packageName) throws Exception {
        gameDir = newFolder(packageName);
        Files.write(new File(gameDir, "manifest.json").toPath(),
            String.format(MANIFEST, packageName).getBytes(StandardCharsets.UTF_8));
        File play = new File(gameDir, "play");
        play.mkdir();
        Files.write(new File(play, "index.html").toPath(), "<html>play</html>".getBytes(StandardCharsets.UTF_8));
        // Lists version "1". A later server.addGame with "2" offers an upgrade.
        return server.addGame(packageName, "Sample", "1", "play", play);
    }

    /** Waits for a value, running the main looper (its clock moving with real time) where HTTP callbacks arrive. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 3000 rounds of about 10 ms each, roughly 30 s, before giving up.
        for (int i = 0; i < 3000; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            // Advancing the looper and sleeping by the same amount keeps its clock in step with
            // real time, so delayed callbacks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
