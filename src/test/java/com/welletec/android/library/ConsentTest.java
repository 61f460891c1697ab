/*
 * Checks under Robolectric that privacy finishes one simulated second after launch and that no
 * privacy options are reported as required. It also checks that a later request for consent
 * preferences shows a new dialog once the main looper runs.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    public void consentAtStartAndOnRequest() {
        AppLauncher.launch();
        // privacy is complete a second after the consent answer
        assertFalse(FatApp.isPrivacyComplete());
        AppLauncher.advance(Duration.ofSeconds(1));
        assertTrue(FatApp.isPrivacyComplete());
        // the consent information says no privacy options are needed
        assertFalse(FatApp.getConsentGDPRApplies());

        // The newest dialog is kept before the request so that the assertion below proves the
        // preferences form is a different dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        FatApp.showConsentPreferences();
        ShadowLooper.idleMainLooper();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotSame(before, form);
        assertTrue(form.isShowing());
    }
}
