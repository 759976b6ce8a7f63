/*
 * Runs one add, query, replace and delete round trip on PlayableSubpackageRepository, keyed by
 * package name and sub-package name. It checks that a second add for the same key updates the
 * existing row instead of adding another.
 */
package com.huawei.qgplayablebusiness.api.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayableSubpackageRepositoryTest {
    @Test
    public void addQueryReplaceAndDeleteOffTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlayableSubpackageRepository repository = new PlayableSubpackageRepository();
        // Room refuses queries on the main thread, so the round trip runs on a worker as the SDK does
        Executors.newSingleThreadExecutor().submit(() -> {
            // The database has no row for this key yet, so the first query must return null.
            assertNull(repository.queryPlayableSubpackageEntry(context, "com.game", "p1.wm"));

            assertTrue(repository.addPlayableSubpackageEntry(context, "com.game", "p1.wm", "1", "/data/p1"));
            PlayableSubpackageEntry first = repository.queryPlayableSubpackageEntry(context, "com.game", "p1.wm");
            assertEquals("1", first.getVersionCode());
            assertEquals("/data/p1", first.getInstallPath());

            assertTrue(repository.addPlayableSubpackageEntry(context, "com.game", "p1.wm", "2", "/data/p1v2"));
            PlayableSubpackageEntry replaced = repository.queryPlayableSubpackageEntry(context, "com.game", "p1.wm");
            // The same id shows that the second add overwrote the row in place rather than
            // inserting a new one.
            assertEquals(first.getId(), replaced.getId());
            assertEquals("2", replaced.getVersionCode());
            assertEquals("/data/p1v2", replaced.getInstallPath());

            repository.delPlayableSubpackageEntry(context, "com.game", "p1.wm");
            assertNull(repository.queryPlayableSubpackageEntry(context, "com.game", "p1.wm"));
            return null;
        }).get(30, TimeUnit.SECONDS);
    }
}
