/*
 * Launches the app, then checks the engine's cache-file calls against the activity's cache folder.
 * Writing creates or replaces a file, have and read see it, and remove deletes it, after which
 * read gives null. A folder of the same name is ignored by all three calls.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    @Test
    public void engineKeepsFilesInTheCacheFolder() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        // The files are checked directly on disk in this folder, next to the FatApp calls, so the
        // test proves where the engine's files live.
        File cacheDir = controller.get().getCacheDir();

        FatApp.WriteCacheFile("scores.bin", new byte[] { 1, 2, 3 });
        assertTrue(new File(cacheDir, "scores.bin").isFile());
        assertTrue(FatApp.HaveCacheFile("scores.bin"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, FatApp.ReadCacheFile("scores.bin"));
        // Writing again replaces the whole file.
        FatApp.WriteCacheFile("scores.bin", new byte[] { 9 });
        assertArrayEquals(new byte[] { 9 }, FatApp.ReadCacheFile("scores.bin"));
        FatApp.RemoveCacheFile("scores.bin");
        assertFalse(new File(cacheDir, "scores.bin").exists());
        assertFalse(FatApp.HaveCacheFile("scores.bin"));
        assertNull(FatApp.ReadCacheFile("scores.bin"));

        // A folder of that name is no cache file: not reported, not read, not written over.
        assertTrue(new File(cacheDir, "folder").mkdir());
        assertFalse(FatApp.HaveCacheFile("folder"));
        assertNull(FatApp.ReadCacheFile("folder"));
        FatApp.WriteCacheFile("folder", new byte[] { 1 });
        assertTrue(new File(cacheDir, "folder").isDirectory());
        // Pausing, stopping and destroying the activity takes it down in order at the end of the
        // test.
        controller.pause().stop().destroy();
    }
}
