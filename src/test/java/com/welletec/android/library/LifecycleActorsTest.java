/*
 * Checks how MainActivity passes lifecycle events to Lifecycle actors and to the audio manager. An
 * actor added after launch is brought up to the current state. A blacklisted process pauses the
 * actors and removes the game view. The back key goes to the actors and then to the engine. A
 * duplicate instance still calls through to super on a configuration change. The shared Actor
 * records each call in calls. tearDown removes it and clears the blacklist flag, because both are
 * static state that would otherwise leak into the next test.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.welletec.android.library.viewmanager.GLView;
import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.LifecycleBufferTest.Actor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleActorsTest {
    /**
     * A recording actor; gActors is static, so the actor has to be removed after each test.
     */
    private final Actor actor = new Actor();

    @After
    public void tearDown() {
        Lifecycle.gActors.removeActor(actor);
        FatApp.gBlacklistedProcessDetected = false;
    }

    @Test
    public void aLateActorIsBroughtUpAndPauseAndResumeReachTheAudioManager() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        assertTrue(FatApp.gAudioManager.mActivityResumed);
        // The actor is added while the activity is resumed, so addActor replays create, start and
        // resume in that order.
        Lifecycle.gActors.addActor(actor);
        assertEquals(List.of("create", "start", "resume"), actor.calls);

        // Pause and resume must change both the audio manager's flag and the actor's record.
        controller.pause();
        assertFalse(FatApp.gAudioManager.mActivityResumed);
        controller.resume();
        assertTrue(FatApp.gAudioManager.mActivityResumed);
        assertEquals(List.of("create", "start", "resume", "pause", "resume"), actor.calls);
        controller.pause().stop().destroy();
    }

    @Test
    public void aBlacklistedProcessPausesTheActorsDiscardsTheGameViewAndBackLeaves() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        MainActivity activity = controller.get();
        Lifecycle.gActors.addActor(actor);
        // The process list is set while paused so the check happens on the next resume. The calls
        // are cleared so only that resume's effects remain.
        controller.pause();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("idv.aqua.bulldog.x", 2, null)));
        actor.calls.clear();

        controller.resume();
        // The blacklisted process makes the resume pause the actor straight away and clears the
        // lifecycle buffer's precondition.
        assertEquals(List.of("resume", "pause"), actor.calls);
        assertFalse(activity.mLifecycleBuffer.m_bPreconditionMet);
        // The GLView is no longer the first child of the content view.
        assertFalse(((ViewGroup) activity.mViewManager.getContentView()).getChildAt(0) instanceof GLView);
        // Once the game is stopped this way, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void backLeavesBeforeTheStartAndAfterItGoesToTheActorsThenTheEngine() {
        // Created and resumed with no turn of the main loop, so the game has not started yet.
        ActivityController<TemplateActivity> early = Robolectric.buildActivity(TemplateActivity.class).create().start().resume();
        // Before the game starts, no options menu is offered and back finishes the activity at
        // once.
        assertFalse(early.get().onPrepareOptionsMenu(null));
        early.get().onBackPressed();
        assertTrue(early.get().isFinishing());
        early.pause().stop().destroy();

        ShadowLog.clear();
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        MainActivity activity = controller.get();
        // The first press is consumed by the actor. The second is not consumed, so it also goes on
        // to the engine. The actor records both presses.
        actor.consumesBack = true;
        Lifecycle.gActors.addActor(actor);
        activity.onBackPressed();
        actor.consumesBack = false;
        // Not consumed: the engine gets inputBackButtonPress and the game stays.
        activity.onBackPressed();
        assertEquals(List.of("create", "start", "resume", "back", "back"), actor.calls);
        assertFalse(activity.isFinishing());
        // The options key goes to the engine only when pressed; no menu shows.
        assertEquals(0, optionsMenuPreparations());
        // A down event followed by an up event makes one preparation, counted from MainActivity's
        // log. The false result keeps any menu from showing.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(1, optionsMenuPreparations());
        assertFalse(activity.onPrepareOptionsMenu(null));
        controller.pause().stop().destroy();
    }

    @Test
    public void aDuplicateInstanceTakesAConfigurationChange() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        // This second instance is created while the first is live, so it finishes itself during
        // create.
        ActivityController<TemplateActivity> duplicate = Robolectric.buildActivity(TemplateActivity.class).create();
        assertTrue(duplicate.get().isFinishing());
        Configuration config = new Configuration(duplicate.get().getResources().getConfiguration());
        // The orientation is flipped so the new configuration differs from the current one.
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // The framework clears mCalled before delivering the change and throws unless super sets it.
        ReflectionHelpers.setField(duplicate.get(), "mCalled", false);
        duplicate.configurationChange(config);
        // The flag is read before teardown. The controllers are destroyed before the assertion, so
        // they are torn down whether it passes or fails.
        boolean superCalled = ReflectionHelpers.getField(duplicate.get(), "mCalled");
        duplicate.destroy();
        controller.pause().stop().destroy();
        assertTrue(superCalled);
    }

    /**
     * Counts MainActivity log messages ending in onPrepareOptionsMenu. ShadowLog.clear in the test
     * keeps earlier activities out of the count.
     */
    private static long optionsMenuPreparations() {
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.endsWith(" onPrepareOptionsMenu")).count();
    }
}
