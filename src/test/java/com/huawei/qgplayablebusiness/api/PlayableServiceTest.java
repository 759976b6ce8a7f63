/*
 * Exercises PlayableService against a game served by SampleGameStore. It lists a game's
 * independent playable sub-packages from its unpacked folder, rejects downloads whose signed head
 * comes from a foreign CA or whose size or hash does not match, and checks that a truncated
 * archive does not unzip. The download checks go through installByDownload, which turns the
 * asynchronous DownloadResultHandler callbacks into one integer through a blocking queue. The
 * store rule starts the server around each test and points CertificateVerifier at its root, which
 * the checks test swaps out and then restores.
 */
package com.huawei.qgplayablebusiness.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.huawei.playablestore.PlayableStoreServer;
import com.huawei.playablestore.TestCertificateAuthority;
import com.huawei.qgbase.download.bean.PlayableSubpackageInfo;
import com.huawei.qgbase.download.service.DownloadResultHandler;
import com.huawei.qgbase.util.CertificateVerifier;
import com.huawei.qgbase.util.UnzipUtils;
import com.huawei.qgplayablebusiness.api.bean.SubpackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayableServiceTest {
    @Rule
    public final SampleGameStore store = new SampleGameStore();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheIndependentPlayableSubpackagesOfAGame() throws Exception {
        store.addGame("com.sample.list");
        // The sample manifest marks play.wm as independent and gives level2 no such flag, so only
        // play.wm is expected back, with the game folder as its local dir.
        List<SubpackageInfo> playables = new PlayableService().getPlayablePackages(store.gameDir.getPath());
        assertEquals(1, playables.size());
        assertEquals("play.wm", playables.get(0).getName());
        assertEquals("play", playables.get(0).getResource());
        assertEquals(store.gameDir.getPath(), playables.get(0).getLocalDir());
    }

    @Test
    public void refusesAHeadSignedByAnotherCaAndAWrongSizeOrHash() throws Exception {
        PlayableStoreServer.Subpackage play = store.addGame("com.sample.checks");
        String root = store.server.getRootCertificate();
        // Re-initialising the verifier with the root of a newly made CA under the same OU leaves
        // the store's head signature untrusted, and the download must then fail with code 14.
        CertificateVerifier.getInstance().initialize(Base64.getEncoder().encodeToString(
            new TestCertificateAuthority(PlayableStoreServer.SIGNER_OU).getRootCertificate()),
            PlayableStoreServer.SIGNER_OU);
        assertEquals(14, installByDownload());

        CertificateVerifier.getInstance().initialize(root, PlayableStoreServer.SIGNER_OU);
        // With the store's root trusted again, advertising one byte more than the real size must
        // fail with code 12. The size is put back before the hash case so that only one check
        // fails at a time.
        play.size++;
        assertEquals(12, installByDownload());
        play.size--;
        // A 64-character string of zeros is a well-formed hex digest that differs from the
        // archive's, so the download must fail with code 13.
        play.hash = "0".repeat(64);
        assertEquals(13, installByDownload());
    }

    @Test
    public void aTruncatedArchiveUnzipsToNothing() throws Exception {
        File zip = store.newFile("truncated.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            // 64 KiB of zeros is written as one entry, then the file is cut to half its bytes,
            // which drops the zip central directory stored at the end.
            out.write(new byte[64 * 1024]);
        }
        byte[] whole = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        File target = new File(store.getRoot(), "unzipped");
        // doUnzip must return null and leave no target folder behind rather than a partial
        // extraction.
        assertNull(UnzipUtils.doUnzip(zip, target.getPath()));
        assertFalse(target.exists());
    }

    private int installByDownload() throws InterruptedException {
        PlayableSubpackageInfo info = new PlayableSubpackageInfo();
        info.setPackageName("com.sample.checks");
        info.setSubpackageName("play.wm");
        // Success is queued as 0 and failure as its code, so the first value polled tells which
        // callback fired and why.
        BlockingQueue<Integer> failures = new LinkedBlockingQueue<>();
        new PlayableService().installByDownload(context, info, new DownloadResultHandler() {
            @Override
            public void onDownloadProcessing(int progress) {
            }

            @Override
            public void onDownloadSuccess(int code, String dir) {
                failures.add(0);
            }

            @Override
            public void onDownloadFailed(int code, String reason) {
                failures.add(code);
            }
        });
        // await polls the queue while running the main looper where HTTP callbacks arrive, and
        // gives up with an AssertionError after 3000 rounds of about 10 ms.
        return SampleGameStore.await(failures::poll);
    }
}
