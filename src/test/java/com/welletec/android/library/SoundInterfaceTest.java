package com.welletec.android.library;

import static com.welletec.android.library.EngineCalls.elapse;
import static com.welletec.android.library.EngineCalls.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.SoundDataProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundInterfaceTest.DeviceOutputRate.class)
public class SoundInterfaceTest {
    /** A device whose output runs at 48 kHz (Robolectric says 0); the pool clamps rates to twice that. */
    @Implements(AudioTrack.class)
    public static class DeviceOutputRate extends ShadowAudioTrack {
        @Implementation
        protected static int native_get_output_sample_rate(int streamType) {
            return 48000;
        }
    }

    /** One second of mono sound at 22050 Hz. */
    private static final SoundDataProxy SECOND = new SoundDataProxy("tick", new short[22050], 1, 22050);

    private static int start(SoundInterface sounds, float rate, boolean loop) {
        int player = sounds.obtainUnusedPlayer();
        sounds.setVolume(player, 0.5f);
        sounds.setRate(player, rate);
        sounds.setLooping(player, loop);
        assertTrue(sounds.play(player, 1));
        return player;
    }

    /** The track the pool's player of this sound writes to, or null while it simulates. */
    private static Object track(SoundInterface sounds, int player) throws Exception {
        Object[] players = (Object[]) field(sounds.mPool, "m_Players");
        return field(field(players[sounds.m_Players[player].mPlaybackID - 1], "mWriter"), "mTrack");
    }

    @Test
    public void soundEffectsPlayThroughTheSubstitutePoolOrTheEngine() throws Exception {
        AppLauncher.launch();
        ResourceManager.gEnableOpenSLSound = false;
        SoundInterface sounds = (SoundInterface) EngineCalls.make(FatApp.getSoundInterfaceClass(), new int[]{2, 4, 4, 22050});
        sounds.bufferData(1, SECOND);

        // Twice the rate: the sound ends after half a second, and its player is free again.
        int player = start(sounds, 2f, false);
        elapse(400);
        assertFalse(sounds.hasStopped(player));
        elapse(200);
        AppLauncher.runUntil(() -> sounds.hasStopped(player));
        assertEquals(player, start(sounds, 100f, false));
        // 100 times the rate is clamped to 96 kHz: not over after 100 ms, over after 300.
        elapse(100);
        assertFalse(sounds.hasStopped(player));
        elapse(200);
        AppLauncher.runUntil(() -> sounds.hasStopped(player));

        // A paused sound keeps its place; resumed, it plays out the rest.
        int paused = start(sounds, 1f, false);
        elapse(300);
        sounds.pause(paused);
        elapse(2000);
        assertFalse(sounds.hasStopped(paused));
        sounds.resume(paused);
        elapse(600);
        assertFalse(sounds.hasStopped(paused));
        elapse(200);
        AppLauncher.runUntil(() -> sounds.hasStopped(paused));

        // Stopping frees the player at once; an empty slot plays nothing and frees it too. A player
        // handed out is not handed out again before it plays, though its last sound has ended.
        int stopped = start(sounds, 1f, false);
        sounds.stop(stopped);
        assertTrue(sounds.hasStopped(stopped));
        int unused = sounds.obtainUnusedPlayer();
        int other = sounds.obtainUnusedPlayer();
        assertNotEquals(unused, other);
        assertFalse(sounds.play(unused, 2));
        assertTrue(sounds.hasStopped(unused));
        assertFalse(sounds.play(other, 2));

        // A looping sound plays on, without output while the pool is not ready...
        int looping = start(sounds, 1f, true);
        elapse(3000);
        assertFalse(sounds.hasStopped(looping));
        assertNull(track(sounds, looping));
        // ...into a pooled track once audio focus makes the pool ready...
        EngineCalls.requestAudioFocus(true);
        AppLauncher.runUntil(() -> {
            try {
                return track(sounds, looping) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) track(sounds, looping)).getPlayState());
        // ...and without it again, keeping time, when focus goes: unlooped, it ends within a second.
        EngineCalls.requestAudioFocus(false);
        assertNull(track(sounds, looping));
        sounds.setLooping(looping, false);
        elapse(1100);
        AppLauncher.runUntil(() -> sounds.hasStopped(looping));

        // Loaded again and again into its slot, a sound takes the place of the one before in the
        // pool; its slot emptied while it plays, it can still be paused and stopped.
        for (int i = 0; i < 4; i++) sounds.bufferData(1, SECOND);
        int reloaded = start(sounds, 1f, false);
        elapse(100);
        assertFalse(sounds.hasStopped(reloaded));
        sounds.bufferData(1, null);
        sounds.pause(reloaded);
        sounds.stop(reloaded);
        assertTrue(sounds.hasStopped(reloaded));
        // The id a full pool's load gives plays nothing.
        int full = 0;
        while (full < 4) full = sounds.mPool.load(SECOND);
        assertEquals(0, sounds.mPool.play(full, 1f, 1f, false));

        // With OpenSL on, the same calls reach the engine, which gives ids and plays nothing.
        ResourceManager.gEnableOpenSLSound = true;
        SoundInterface engineSounds = (SoundInterface) EngineCalls.make(FatApp.getSoundInterfaceClass(), new int[]{2, 4, 4, 22050});
        engineSounds.bufferData(1, SECOND);
        int enginePlayer = start(engineSounds, 1f, false);
        assertTrue(engineSounds.m_Players[enginePlayer].mPlaybackID > 0);
        assertTrue(engineSounds.hasStopped(enginePlayer));
        assertEquals(enginePlayer, engineSounds.obtainUnusedPlayer());
    }
}
