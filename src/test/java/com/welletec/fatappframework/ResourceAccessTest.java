/*
 * Checks ResourceAccess in two roles. As the engine's file reader, it opens an asset by name,
 * falling back from a .zip name to .zip.ogg, and serves reads at any offset in any order, with
 * length, error and close on the same handle. As the document store, it is a docstore folder under
 * the external files folder; without storage it reports zero free space, and requireDocStore shows
 * a "No storage" dialog whose button finishes the activity.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import com.welletec.android.library.AppLauncher;
import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceAccessTest {
    /** Installs an asset, as the app's package would carry it. */
    private static void addAsset(Context context, String name, byte[] data) throws Exception {
        // The zip's entry sits under "assets/", where an app package keeps its assets, so the
        // AssetManager finds it by the bare name.
        File apk = new File(context.getCacheDir(), "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(data);
        }
        // addAssetPath is not public API, so it is called by reflection to add the zip to the
        // context's assets.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), apk.getPath());
    }

    @Test
    public void engineReadsAssetsAtAnyOffset() throws Exception {
        Context context = Lifecycle.gApplicationContext;
        addAsset(context, "level.zip.ogg", "0123456789".getBytes());
        ResourceAccess access = new ResourceAccess(context);

        // A .zip name falls back to .zip.ogg.
        Object file = access.openForRead("level.zip", false);
        byte[] buffer = new byte[3];
        // read takes an absolute offset and returns the count read: offset 6 gives "678". The
        // later reads at 2 and then 0 show there is no sequential position to keep.
        assertEquals(3, access.read(file, 6, buffer));
        assertArrayEquals("678".getBytes(), buffer);
        assertEquals(3, access.read(file, 2, buffer));
        assertArrayEquals("234".getBytes(), buffer);
        assertEquals(10, access.length(file));
        assertEquals(3, access.read(file, 0, buffer));
        assertArrayEquals("012".getBytes(), buffer);
        // Reading at offset 10, the full length, returns 0 bytes without setting an error.
        assertEquals(0, access.read(file, 10, buffer));
        assertEquals(0, access.error(file));
        access.close(file);

        assertNull(access.openForRead("missing.zip", true));
    }

    @Test
    public void docStoreIsUnderExternalFilesAndItsLackEndsTheGame() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        // The app's own instance is used, so the path checked is the one the launched app set up.
        ResourceAccess access = com.welletec.android.library.FatApp.gResourceAccess;
        File docStore = new File(controller.get().getExternalFilesDir(null), "docstore");
        assertEquals(docStore.getAbsolutePath(), access.getDocStorePath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(access.haveDocStore());
        // After haveDocStore returns true the folder exists, so the call also creates it.
        assertTrue(docStore.isDirectory());
        assertEquals(docStore.getFreeSpace(), access.getFreeSpace());
        access.requireDocStore();
        shadowOf(Looper.getMainLooper()).idle();
        // With storage mounted, requireDocStore shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without storage the free space is 0 rather than the folder's own free space.
        assertEquals(0, access.getFreeSpace());
        access.requireDocStore();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("No storage", shadowOf(dialog).getTitle());
        assertEquals("ASQB17 needs storage to run. Please make storage available and start it again.",
                shadowOf(dialog).getMessage());
        // Pressing the negative button closes the dialog and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
