package com.welletec.android.library;

import android.content.Intent;

import com.welletec.asqb17.R;
import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as the host would, and prints what it and the engine stand-in
 * say. Not a test: run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    // The process's own stdout, which the engine stand-in prints to as well, so the lines keep
    // their order.
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    @Test
    public void start() {
        // Sends Robolectric's captured log to the same stream, so the app's log lines interleave
        // with the [host] lines in the order they happen.
        ShadowLog.stream = out;
        // Only the NEW_TASK flag of the relaunch is reported; following it again gives the main
        // activity's intent.
        Intent relaunch = AppLauncher.follow(AppLauncher.launcherIntent());
        out.println("[host] launcher relaunched itself: new task " + ((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0));
        Intent main = AppLauncher.follow(relaunch);
        out.println("[host] launcher started " + main.getComponent().getClassName()
                + " in a new task " + ((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
                + ", cleared " + ((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0));
        // setup() takes the activity through create, start and resume; the result is used as a
        // MainActivity.
        ActivityController<TemplateActivity> controller =
                org.robolectric.Robolectric.buildActivity(TemplateActivity.class, main).setup();
        MainActivity activity = controller.get();
        out.println("[host] main activity current: " + (Lifecycle.gActivity == activity)
                + ", splash shown: " + (activity.findViewById(R.id.SplashScreen) != null));
        // Start-up completes asynchronously, so the main looper is run until the game view reports
        // started before the splash is checked again.
        AppLauncher.runUntil(() -> AppLauncher.isStarted(activity));
        out.println("[host] game view started, precondition met; splash shown: "
                + (activity.findViewById(R.id.SplashScreen) != null));
        // Three seconds of time let the splash timeout run; the next line reports whether the
        // splash view is still attached.
        AppLauncher.advance(Duration.ofSeconds(3));
        out.println("[host] after the splash time, splash shown: " + (activity.findViewById(R.id.SplashScreen) != null));
        out.println("[host] privacy complete: " + FatApp.isPrivacyComplete());
        // Printing Lifecycle.gActivity after destroy shows whether teardown cleared the current
        // activity.
        controller.pause().stop().destroy();
        out.println("[host] main activity destroyed; current: " + Lifecycle.gActivity);
    }
}
