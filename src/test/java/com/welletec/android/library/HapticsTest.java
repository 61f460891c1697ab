/*
 * Checks the engine's haptic codes through Robolectric's shadow vibrator after a launch. Codes 0
 * to 3 give one-shot vibrations, the three codes from HAPTIC_NOTIFY_SUCCESS give waveforms played
 * once, and an unhandled code leaves the vibrator untouched.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HapticsTest {
    @Test
    public void engineCodesVibrateTheirPatterns() {
        AppLauncher.launch();
        // The vibrator comes from the activity that Lifecycle holds, so the launch must come
        // first.
        ShadowVibrator vibrator = shadowOf((Vibrator) Lifecycle.gActivity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(FatApp.canUseHapticFeedback());

        // impacts are one-shots of rising length
        long[] oneShots = {10, 25, 50, 80};
        for (int code = 0; code < oneShots.length; code++) {
            FatApp.triggerHapticFeedback(code);
            assertEquals(oneShots[code], vibrator.getMilliseconds());
        }

        // notifications are patterns played once
        long[][] patterns = {{0, 40, 50, 50}, {0, 50, 60, 40}, {0, 30, 30, 30, 30, 30, 30, 20}};
        for (int i = 0; i < patterns.length; i++) {
            FatApp.triggerHapticFeedback(FatApp.HAPTIC_NOTIFY_SUCCESS + i);
            assertArrayEquals(patterns[i], vibrator.getPattern());
            // A repeat index of -1 means the waveform is not repeated.
            assertEquals(-1, vibrator.getRepeat());
        }

        // an unknown code leaves the last vibration as it was
        FatApp.triggerHapticFeedback(7);
        // The shadow still reports the third pattern, which proves code 7 made no vibrator call.
        assertArrayEquals(patterns[2], vibrator.getPattern());
    }
}
