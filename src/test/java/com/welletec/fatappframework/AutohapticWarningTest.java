/*
 * Checks, under Robolectric, that launching the app on a model it lists shows a dialog titled
 * "Haptic feedback". It also checks that FatAppAlerts.checkAutohaptic shows nothing for another
 * model, and that after the dialog's button is clicked the same check shows nothing even on the
 * listed model. The count of shown dialogs taken after launch is the baseline each later check
 * must match.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welletec.android.library.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutohapticWarningTest {
    @Test
    public void listedModelsAreWarnedUntilTheButton() {
        ShadowBuild.setModel("GT-I9300");
        AppLauncher.launch();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Haptic feedback", shadowOf(warning).getTitle().toString());
        // Comparing the count of all shown dialogs catches any new dialog. The latest dialog alone
        // would still be the first warning if nothing new appeared.
        int shown = ShadowDialog.getShownDialogs().size();

        // other models are never warned
        ShadowBuild.setModel("Pixel 8");
        FatAppAlerts.checkAutohaptic();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // once its button is pressed, the warning stays away
        ShadowBuild.setModel("GT-I9300");
        // The model is set back to the listed one first, so the check after the click proves the
        // click, not the model, keeps the warning away.
        button(warning.getWindow().getDecorView()).performClick();
        assertFalse(warning.isShowing());
        FatAppAlerts.checkAutohaptic();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Depth-first search of the view tree that returns the first Button met, or null when the tree
     * holds none, so the test needs no view id.
     */
    private static View button(View view) {
        if (view instanceof Button) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
