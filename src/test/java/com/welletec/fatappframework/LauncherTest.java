/*
 * Follows LauncherActivity through its cases using Robolectric activity controllers and the
 * intents each activity starts. Started from the launcher intent, it finishes and starts itself
 * again in a new task. As that task's root, it starts TemplateActivity in a new, cleared task,
 * passing the deep-link data along at each step. Started above a running game, where it is not the
 * task root, it finishes without starting anything, and the game, once resumed, sends itself a
 * single-top intent carrying the data.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fyber.mediation.mediabrix.rv.MediaBrixVideoHelperActivity;
import com.welletec.android.library.AppLauncher;
import com.welletec.asqb17.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static final Uri DATA = Uri.parse("asqb17://open?level=3");
    /**
     * Masking the flags with this pair and comparing to the pair checks that both flags are set,
     * whatever other flags the intent carries.
     */
    private static final int NEW_CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void launcherRelaunchesInANewTaskThenStartsTheMainActivityWithTheData() {
        ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class,
                AppLauncher.launcherIntent().setData(DATA)).setup();
        Intent relaunch = shadowOf(first.get()).getNextStartedActivity();
        assertTrue(first.get().isFinishing());
        assertEquals(LauncherActivity.class.getName(), relaunch.getComponent().getClassName());
        // Only the NEW_TASK bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(DATA, relaunch.getData());

        // The recorded relaunch intent is fed to a new controller, as the system would start it.
        ActivityController<LauncherActivity> root = Robolectric.buildActivity(LauncherActivity.class, relaunch).setup();
        Intent main = shadowOf(root.get()).getNextStartedActivity();
        // Unlike the first instance, the task root stays alive after starting the game.
        assertFalse(root.get().isFinishing());
        assertEquals(TemplateActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(NEW_CLEARED_TASK, main.getFlags() & NEW_CLEARED_TASK);
        assertEquals(DATA, main.getData());
    }

    @Test
    public void launcherAboveTheRunningGameHandsItsDataToTheMainActivity() {
        ActivityController<TemplateActivity> game = AppLauncher.launch();
        game.pause().stop();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, DATA).setClass(game.get(), LauncherActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Must be set before setup so that onCreate sees the launcher sitting above another
        // activity.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        launcher.setup();
        assertTrue(launcher.get().isFinishing());
        // The launcher starts nothing itself; the data reaches the game by another route.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());

        game.restart().resume();
        Intent resent = shadowOf(game.get()).getNextStartedActivity();
        // The static newIntentData is empty again once the game has resent its data, so it is
        // delivered only once.
        assertNull(LauncherActivity.newIntentData);
        assertEquals(TemplateActivity.class.getName(), resent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, resent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Delivering the resent intent as a new intent leaves the game's getIntent carrying the
        // deep-link data, as the next assertion shows.
        game.newIntent(resent);
        assertEquals(DATA, game.get().getIntent().getData());
        game.pause().stop().destroy();
    }

    @Test
    public void theApplicationFinishesARevivedActivityOtherThanTheMainOneOrTheLauncher() {
        // Only create is run; finishing during create shows the application ends any activity that
        // is neither TemplateActivity nor LauncherActivity.
        Activity revived = Robolectric.buildActivity(MediaBrixVideoHelperActivity.class).create().get();
        assertTrue(revived.isFinishing());
    }
}
