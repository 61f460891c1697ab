/*
 * Checks FatApp.showShareSheet. With pixels, it writes them as a PNG to the cache and shares it
 * through the app's file provider with read permission, inside an image chooser. It joins the two
 * strings with a space. Without pixels, it sends plain text. When the package declares no
 * providers, the image is dropped and text is sent. The sheet is built on the main looper, so each
 * call is followed by an idle.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    @Test
    public void shareSheetSendsScreenshotAndText() throws Exception {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        TemplateActivity activity = controller.get();
        // Four opaque ARGB pixels for a 2 by 2 image; PNG is lossless, so they must read back
        // unchanged.
        int[] pixels = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff };

        FatApp.showShareSheet(pixels, 2, 2, "I scored 12", "#game");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send image to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text and the tag are joined by a single space.
        assertEquals("I scored 12 #game", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image has a fixed name under the cache's images folder and is served by the
        // package's file provider.
        assertEquals("content://com.welletec.asqb17.fileprovider/cache/images/screenshot_image.png", uri.toString());
        // The URI is also set as the intent's data, next to the read-grant flag checked below.
        assertEquals(uri, send.getData());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The screenshot as a PNG in the cache.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "images/screenshot_image.png").getPath());
        int[] read = new int[4];
        // Reads the 2 by 2 block back with a stride of 2 and compares it with the input.
        bitmap.getPixels(read, 0, 2, 0, 0, 2, 2);
        assertArrayEquals(pixels, read);

        // No screenshot: plain text, the one string given.
        FatApp.showShareSheet(null, 0, 0, null, "#game");
        shadowOf(Looper.getMainLooper()).idle();
        chooser = shadowOf(activity).getNextStartedActivity();
        // When the text is null, only the tag is sent, with no joining space.
        assertEquals("Send text to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("#game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoProvidersTheImageIsLeftOut() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        TemplateActivity activity = controller.get();
        // With no providers in the package info, no file provider is left to serve the image.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).providers = null;

        FatApp.showShareSheet(new int[] { 0xffffffff }, 1, 1, "I scored 12", null);
        // Teardown sits in finally so the activity is destroyed even if building the sheet throws.
        // The started intent is read afterwards from the shadow's record.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            controller.pause().stop().destroy();
        }
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The sheet falls back to plain text even though pixels were given.
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
