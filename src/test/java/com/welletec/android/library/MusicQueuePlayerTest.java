package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicQueuePlayerTest {
    /** How far into its track the current stage is, in ms. */
    private static int position(MusicQueuePlayer stages) {
        return MusicInterface.gMusicPool.getCurrentPosition(stages.mCurrentPlaybackID);
    }

    @Test
    public void stagesHandOverAndTheLastLoops() throws Exception {
        MusicPlayerTest.makeMusicPool(4, 8);
        String[] stages = {MusicPlayerTest.oneSecondTrack(), MusicPlayerTest.oneSecondTrack(), MusicPlayerTest.oneSecondTrack()};

        // From stage 1 of three: stage 2 waits prepared, and takes over when stage 1 ends.
        MusicQueuePlayer queue = (MusicQueuePlayer) EngineCalls.make(FatApp.getMusicQueuePlayerClass());
        queue.prepare(stages, 0.5f, 1);
        int first = queue.mCurrentPlaybackID;
        int next = queue.mNextPlaybackID;
        assertTrue(first > 0 && next > 0);
        queue.play();
        EngineCalls.frames(1200);
        assertEquals(next, queue.mCurrentPlaybackID);
        assertEquals(0, queue.mNextPlaybackID);
        assertEquals(200, position(queue));
        // Stage 2 is the last: it loops.
        AppLauncher.advance(Duration.ofMillis(2000));
        assertEquals(next, queue.mCurrentPlaybackID);
        assertEquals(200, position(queue));

        // A stage out of range starts the last, which loops at once.
        MusicQueuePlayer last = (MusicQueuePlayer) EngineCalls.make(FatApp.getMusicQueuePlayerClass());
        last.prepare(stages, 0.5f, 7);
        assertEquals(2, last.mChosenStage);
        assertEquals(0, last.mNextPlaybackID);
        int only = last.mCurrentPlaybackID;
        assertNotEquals(0, only);
        last.play();
        AppLauncher.advance(Duration.ofMillis(1300));
        assertEquals(only, last.mCurrentPlaybackID);
        assertEquals(300, position(last));
    }
}
