package com.welletec.android.library.audiostub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.welletec.android.library.AppLauncher;
import com.welletec.android.library.EngineCalls;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.androidmedia.TrackPool;
import com.welletec.android.library.androidmedia.TrackSpecification;
import com.welletec.asqb17.R;
import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    /** What a user of the resource hears. */
    private final List<String> heard = new ArrayList<>();
    private final ResourceUser user = new ResourceUser() {
        @Override
        public void ResourceReady(AudioResource resource) {
            heard.add("ready");
        }

        @Override
        public void ResourceNotReady(AudioResource resource) {
            heard.add("not ready");
        }
    };

    /** A pool of streaming tracks at this rate; the platform refuses tracks at rates it has not. */
    private TrackPool tracks(int count, int sampleRate) {
        TrackSpecification spec = new TrackSpecification(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC,
                AudioTrack.MODE_STREAM, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleRate, 16384);
        TrackPool pool = new TrackPool(user, count, spec, new short[8192]);
        FatApp.gAudioManager.requestInsertion(pool);
        return pool;
    }

    private static boolean allHeld(TrackPool pool, int state) {
        for (ResourceHolder holder : pool.mMonitor.mHolders) {
            if (holder.mState.get() != state) return false;
        }
        return true;
    }

    /** Waits for what the user hears, and lets the manager's readiness update follow. */
    private void expect(String... events) {
        AppLauncher.runUntil(() -> heard.size() >= events.length);
        EngineCalls.idle();
        assertEquals(List.of(events), heard);
        heard.clear();
    }

    @Test
    public void resourcesAreReadyWhileResumedWithFocus() throws Exception {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        TrackPool pool = tracks(2, 22050);
        // The activity is resumed and the tracks are had, but without focus the pool is not ready.
        AppLauncher.runUntil(() -> allHeld(pool, 32));
        EngineCalls.elapse(0);
        assertFalse(FatApp.gAppState.mAudioReady);
        assertTrue(heard.isEmpty());

        EngineCalls.requestAudioFocus(true);
        expect("ready");
        assertTrue(FatApp.gAppState.mAudioReady);

        // Paused, the pool is not ready and gives its tracks up; resumed, it has them again.
        controller.pause();
        expect("not ready");
        AppLauncher.runUntil(() -> allHeld(pool, 0));
        assertFalse(FatApp.gAppState.mAudioReady);
        controller.resume();
        expect("ready");
        assertTrue(allHeld(pool, 32));
        assertTrue(FatApp.gAppState.mAudioReady);

        // Removed, it gives its tracks up and is released, leaving the manager ready.
        FatApp.gAudioManager.requestRemoval(pool);
        expect("not ready");
        AppLauncher.runUntil(() -> allHeld(pool, 0) && FatApp.gAppState.mAudioReady);

        // Tracks that cannot be had: after five tries the warning shows, once at a time.
        tracks(1, 10_000_000);
        AppLauncher.runUntil(() -> ShadowDialog.getShownDialogs().size() == 1);
        // Without its tracks the pool is not ready, and neither is the audio.
        EngineCalls.elapse(100);
        assertTrue(heard.isEmpty());
        assertFalse(FatApp.gAppState.mAudioReady);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getText(R.string.lack_of_audio_resources_title), shadowOf(warning).getTitle());
        tracks(5, 10_000_000);
        EngineCalls.elapse(500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EngineCalls.idle();
        assertFalse(warning.isShowing());
        // Tried again after a pause, they fail again and the warning shows again.
        controller.pause().resume();
        AppLauncher.runUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        EngineCalls.elapse(500);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
