/*
 * Checks KeychainSimulation, which keeps a keyed string both in shared preferences and in a
 * guarded file inside a folder beside the app's external files folder. Each test mounts external
 * storage and resets the static mMangledPath, so the folder is worked out afresh, then calls
 * SetKCS, GetKCS and RemoveKCS and inspects the folder directly. The cases are the round trip,
 * recovery from the file once preferences are cleared, an altered file, a folder lacking its
 * identifier file, and storage being absent.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KeychainSimulationTest {
    /**
     * The folder the code is expected to write to, built by replacing the package name in the
     * external files path.
     */
    private File guardedDir;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test stands for a fresh process, with folders of its own.
        KeychainSimulation.mMangledPath = null;
        // Beside the external files folder, under the package name mangled.
        guardedDir = new File(Lifecycle.gApplicationContext.getExternalFilesDir(null).getPath()
                .replace("com.welletec.asqb17", "mkvooh.uwdalscm.k97"));
    }

    /**
     * The preferences file KeychainSimulation uses, opened directly so tests can clear it or read
     * it.
     */
    private static SharedPreferences prefs() {
        return Lifecycle.gApplicationContext.getSharedPreferences("com.welletec.android.framework.KeychainSimulation", 0);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void keepsValueInPreferencesAndGuardedFile() throws Exception {
        KeychainSimulation.SetKCS("PlayerId", "Ann 42");
        assertEquals("Ann 42", KeychainSimulation.GetKCS("PlayerId"));

        // The folder holds the identifier file (package name length + "ff") and the value under a
        // changed name: an 11-wide hash, then the changed text.
        assertArrayEquals(new String[] { "19ff" }, guardedDir.list((d, n) -> !n.equals("PlQIUByT")));
        String guarded = read(new File(guardedDir, "PlQIUByT"));
        assertEquals("q^^0$\"", guarded.substring(11));
        // The first 11 characters are trimmed before parsing because the hash is padded to that
        // width; it is the String.hashCode of the stored text that follows.
        assertEquals("q^^0$\"".hashCode(), Integer.parseInt(guarded.substring(0, 11).trim()));

        // With the preferences cleared the value comes back from the file, and is kept again.
        prefs().edit().clear().commit();
        assertEquals("Ann 42", KeychainSimulation.GetKCS("PlayerId"));
        // Reading the file writes the value back into preferences, so the next GetKCS needs no
        // file.
        assertEquals("Ann 42", prefs().getString("PlayerId", null));

        KeychainSimulation.RemoveKCS("PlayerId");
        // RemoveKCS deletes the guarded file as well as the preference.
        assertFalse(new File(guardedDir, "PlQIUByT").exists());
        assertNull(KeychainSimulation.GetKCS("PlayerId"));
    }

    @Test
    public void alteredFileGivesNothing() throws Exception {
        KeychainSimulation.SetKCS("PlayerId", "Ann 42");
        File file = new File(guardedDir, "PlQIUByT");
        // Only the stored text is changed, not the hash before it, so the check on reading fails
        // and GetKCS has no source once preferences are cleared.
        Files.write(file.toPath(), read(file).replace("q^^", "q^_").getBytes(StandardCharsets.UTF_8));
        prefs().edit().clear().commit();
        assertNull(KeychainSimulation.GetKCS("PlayerId"));
    }

    @Test
    public void folderWithoutIdentifierIsPassedOver() {
        // Creating the expected folder empty, without its identifier file, makes SetKCS move on to
        // the sibling folder whose name ends in ".1".
        assertTrue(guardedDir.mkdirs());
        KeychainSimulation.SetKCS("PlayerId", "Ann 42");
        assertTrue(new File(guardedDir.getPath() + ".1", "PlQIUByT").isFile());
        assertFalse(new File(guardedDir, "PlQIUByT").exists());
    }

    @Test
    public void withoutStorageOnlyPreferencesKeepTheValue() {
        // With storage removed no folder is created, so after preferences are cleared nothing can
        // supply the value.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        KeychainSimulation.SetKCS("PlayerId", "Ann 42");
        assertFalse(guardedDir.exists());
        prefs().edit().clear().commit();
        assertNull(KeychainSimulation.GetKCS("PlayerId"));
    }
}
