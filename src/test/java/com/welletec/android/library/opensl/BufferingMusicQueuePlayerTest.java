/*
 * Checks that a music queue player, made with OpenSL music and queueing enabled, moves through its
 * stages when the engine asks what comes next. Prepared at stage 0, it answers 1, then 2, then
 * keeps answering 2, the last of three. Prepared again with start 9 it lands on the last stage and
 * gets a new listener; the old listener is then answered 0.
 */
package com.welletec.android.library.opensl;

import static org.junit.Assert.assertEquals;

import com.welletec.android.library.AppLauncher;
import com.welletec.android.library.EngineCalls;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.MusicInterface;
import com.welletec.android.library.audiostub.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BufferingMusicQueuePlayerTest {
    /** The engine's question, at the end of a stage, which stage comes next. */
    private static int chooseNext(BufferingMusicQueuePlayer stages, Object listener) throws Exception {
        // Calls chooseNext on the player's mQueue by reflection with the asking listener, unboxing
        // the stage index it returns.
        return (Integer) EngineCalls.call(EngineCalls.field(stages, "mQueue"), "chooseNext", listener);
    }

    @Test
    public void stagesAdvanceThroughTheEngineQueueAndTheLastRepeats() throws Exception {
        AppLauncher.launch();
        ResourceManager.gEnableOpenSLMusic = true;
        ResourceManager.gEnableOpenSLMusicQueue = true;
        EngineCalls.make(FatApp.getMusicInterfaceClass(), new int[]{2, 4});
        assertEquals(OpenSLMusicPool.class, MusicInterface.gMusicPool.getClass());
        BufferingMusicQueuePlayer stages = (BufferingMusicQueuePlayer) EngineCalls.make(FatApp.getMusicQueuePlayerClass());
        String[] files = {"music/a.ogg", "music/b.ogg", "music/c.ogg"};

        stages.prepare(files, 0.5f, 0);
        stages.play();
        Object listener = EngineCalls.field(stages, "mListener");
        // Each question advances one stage until index 2, the last of the three files, which then
        // repeats.
        assertEquals(1, chooseNext(stages, listener));
        assertEquals(2, chooseNext(stages, listener));
        assertEquals(2, chooseNext(stages, listener));

        // Prepared again out of range, it starts at the last stage; the old listener has no say.
        stages.prepare(files, 0.5f, 9);
        // Start 9 against three files is clamped to index 2.
        assertEquals(2, stages.mChosenStage);
        assertEquals(0, chooseNext(stages, listener));
        assertEquals(2, chooseNext(stages, EngineCalls.field(stages, "mListener")));
    }
}
