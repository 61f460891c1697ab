package com.welletec.android.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
    @Test
    public void focusAsTheGameWantsItResumesAudio() throws Exception {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        ShadowAudioManager system = shadowOf((AudioManager) Lifecycle.gApplicationContext.getSystemService(Context.AUDIO_SERVICE));
        assertFalse(FatApp.gAudioManager.mAudioResumed);

        EngineCalls.requestAudioFocus(true);
        AudioFocusRequest request = system.getLastAudioFocusRequest().audioFocusRequest;
        assertTrue(FatApp.gAudioManager.mAudioResumed);

        // Pausing gives focus up; resuming takes it again, as the game still wants it.
        controller.pause();
        assertSame(request, system.getLastAbandonedAudioFocusRequest());
        assertFalse(FatApp.gAudioManager.mAudioResumed);
        controller.resume();
        assertTrue(FatApp.gAudioManager.mAudioResumed);

        // Losing focus to another app pauses audio, until focus comes back.
        request.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(FatApp.gAudioManager.mAudioResumed);
        request.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(FatApp.gAudioManager.mAudioResumed);

        // Once the game no longer wants focus, it is given up and not taken again on resume.
        EngineCalls.requestAudioFocus(false);
        assertFalse(FatApp.gAudioManager.mAudioResumed);
        controller.pause().resume();
        assertFalse(FatApp.gAudioManager.mAudioResumed);

        // Focus the system refuses leaves audio paused.
        system.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        EngineCalls.requestAudioFocus(true);
        assertFalse(FatApp.gAudioManager.mAudioResumed);
    }
}
