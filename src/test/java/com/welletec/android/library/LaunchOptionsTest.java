/*
 * Opens the LaunchOptions dialog on a bare activity once for each capability button. Each click
 * must store the button's index in FatApp.gCapabilityInt, run the completion callback exactly once
 * and close the dialog. The constructor shows the dialog itself, and the callback stays uncalled
 * until a button is pressed.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LaunchOptionsTest {
    @Test
    public void eachCapabilityButtonSetsItAndCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] buttons = {"Poor", "OK", "Good"};
        for (int capability = 0; capability < buttons.length; capability++) {
            // Reset to -1 because the previous round left its value in this static field. Without
            // the reset, the assertion below could pass without any write.
            FatApp.gCapabilityInt = -1;
            AtomicInteger completions = new AtomicInteger();
            new LaunchOptions(activity, completions::incrementAndGet);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Device capability", shadowOf(dialog).getTitle().toString());
            assertEquals(0, completions.get());

            // Buttons are found by their text, so index 0 is Poor, 1 is OK and 2 is Good, matching
            // the capability each should store.
            button(dialog.getWindow().getDecorView(), buttons[capability]).performClick();
            assertEquals(capability, FatApp.gCapabilityInt);
            assertEquals(1, completions.get());
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Searches the view tree depth first for a Button with exactly this text. Returns the first
     * match in child order, or null when there is none.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
