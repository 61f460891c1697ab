/*
 * Checks start-up through the same launcher path the host uses: the splash shows, the game thread
 * reaches the ready run level with an audio manager and a GLView in place, and the splash leaves
 * after three seconds. Other tests check that a second main activity finishes at once without
 * replacing the current one, and that notification data in the launch URI reaches the activity and
 * is consumed when forwarded.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welletec.android.library.viewmanager.GLView;
import com.welletec.asqb17.R;
import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static ActivityController<TemplateActivity> start(Uri data) {
        // Launcher intent, then the launcher's relaunch, then the main activity's intent; the data
        // is set on the first so it travels down the chain.
        Intent main = AppLauncher.follow(AppLauncher.follow(AppLauncher.launcherIntent().setData(data)));
        return Robolectric.buildActivity(TemplateActivity.class, main).setup();
    }

    @Test
    public void startUpShowsTheSplashRunsTheGameThreadAndStartsTheGame() {
        ActivityController<TemplateActivity> controller = start(null);
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.SplashScreen));
        // Run level, audio manager and content view are checked only once the activity reports
        // started.
        AppLauncher.runUntil(() -> AppLauncher.isStarted(activity));
        assertEquals(FatAppGameThread.RunLevel_Ready, FatAppGameThread.gCurrentRunLevel);
        assertNotNull(FatApp.gAudioManager);
        assertTrue(((ViewGroup) activity.mViewManager.getContentView()).getChildAt(0) instanceof GLView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The splash is still up after start; only three more seconds remove it and clear
        // mSplashShown.
        assertNotNull(activity.findViewById(R.id.SplashScreen));
        AppLauncher.advance(Duration.ofSeconds(3));
        assertNull(activity.findViewById(R.id.SplashScreen));
        assertFalse(activity.mSplashShown);

        // Destroy clears the current activity at once, but the game thread drops back to the
        // initialised run level later, hence the wait.
        controller.pause().stop().destroy();
        assertNull(Lifecycle.gActivity);
        AppLauncher.runUntil(() -> FatAppGameThread.gCurrentRunLevel == FatAppGameThread.RunLevel_Initialised);
    }

    @Test
    public void aSecondMainActivityFinishesAtOnceAndNeverBecomesCurrent() {
        ActivityController<TemplateActivity> first = AppLauncher.launch();
        // Built without the launcher intent while the first activity is still current.
        ActivityController<TemplateActivity> second = Robolectric.buildActivity(TemplateActivity.class).setup();
        assertTrue(second.get().isFinishing());
        assertSame(first.get(), Lifecycle.gActivity);
        second.pause().stop().destroy();
        // Destroying the second one leaves the first current.
        assertSame(first.get(), Lifecycle.gActivity);
        first.pause().stop().destroy();
    }

    @Test
    public void aNotificationTagInTheLaunchDataIsForwardedOnceWithItsLaunchedFlag() {
        // The query carries title and id, which show up as mIncomingLNTag and
        // mIncomingLNIdentifier.
        Uri data = Uri.parse("localnotification://com.welletec.asqb17?title=Daily&id=7");
        ActivityController<TemplateActivity> controller = start(data);
        MainActivity activity = controller.get();
        AppLauncher.runUntil(() -> AppLauncher.isStarted(activity));
        assertEquals("Daily", activity.mIncomingLNTag);
        assertEquals("7", activity.mIncomingLNIdentifier);
        assertTrue(activity.mIncomingLNLaunched);
        // Forwarding consumes the tag and identifier, nulling both.
        activity.forwardLocalNotificationInfo();
        assertNull(activity.mIncomingLNTag);
        assertNull(activity.mIncomingLNIdentifier);

        // A new intent with the same data sets the tag again, this time with mIncomingLNLaunched
        // false.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, data));
        assertEquals("Daily", activity.mIncomingLNTag);
        assertFalse(activity.mIncomingLNLaunched);
        controller.pause().stop().destroy();
    }
}
