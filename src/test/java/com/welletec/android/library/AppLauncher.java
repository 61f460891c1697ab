package com.welletec.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatappframework.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part of a launch: starts the launcher with the MAIN intent, follows the
 * activities it starts into the main activity and runs the main looper until the game has
 * started. The app itself creates and joins every class on the way.
 */
public class AppLauncher {
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welletec.asqb17", LauncherActivity.class.getName());
    }

    /** Starts an activity as the host would and returns the next intent it started. */
    public static Intent follow(Intent intent) {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    public static ActivityController<TemplateActivity> launch() {
        Intent relaunch = follow(launcherIntent());
        Intent main = follow(relaunch);
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class, main).setup();
        runUntil(() -> isStarted(controller.get()));
        return controller;
    }

    public static boolean isStarted(MainActivity activity) {
        return activity.mLifecycleBuffer != null && activity.mLifecycleBuffer.m_bPreconditionMet;
    }

    /** Runs the main looper, letting the game thread work, until the condition holds (30 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets the main looper's clock run on, past delayed posts such as the splash time. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
