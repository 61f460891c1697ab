/*
 * Drives the engine's exit request through NativeGateway. With confirmation, an "Exit?" alert
 * appears; its negative button dismisses it and its positive button finishes the activity. Without
 * confirmation, the home screen is started, no dialog appears and the activity keeps running. Each
 * test launches the app and ends by pausing, stopping and destroying the activity.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitRequestTest {
    /**
     * Asks to exit with confirmation, then idles the main looper so the posted dialog is shown.
     * Returns the newest dialog Robolectric has recorded.
     */
    private static AlertDialog requestWithConfirmation() {
        NativeGateway.requestToExit(true);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitWithConfirmationAsksOnceAndOnlyYesFinishes() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        MainActivity activity = controller.get();
        // Exit is requested here and again inside the helper, yet only one dialog is shown, so a
        // second request while the alert is up opens no other.
        NativeGateway.requestToExit(true);
        AlertDialog dialog = requestWithConfirmation();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Exit?", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // After No, a new request builds a fresh dialog instead of showing the dismissed one
        // again.
        AlertDialog again = requestWithConfirmation();
        assertNotSame(dialog, again);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void exitWithoutConfirmationStartsTheHomeScreen() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        // No idle follows this call, because the home intent is already recorded when
        // requestToExit returns.
        NativeGateway.requestToExit(false);
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
