/*
 * Follows a local notification through its whole path. NativeGateway schedules alarms, and a fired
 * alarm posts the notification. Tapping it starts LauncherActivity, which finishes and hands the
 * tag and identifier to the running MainActivity as a new intent. Cancelling removes both the
 * waiting alarms and the shown notifications. Delays and intervals are given in seconds and stored
 * in milliseconds against elapsed realtime.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatappframework.LauncherActivity;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    @Test
    public void notificationsAreScheduledShownOpenedAndCancelled() throws Exception {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        MainActivity activity = controller.get();
        Context context = Lifecycle.gApplicationContext;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // the engine queues one notification in ten minutes and one daily from tomorrow
        NativeGateway.queueLocalNotification(7, "Your lives are full", 600, 0);
        // The arguments are id, text, delay and repeat interval in seconds. A zero interval makes
        // a one-time alarm, and 86400 repeats daily.
        NativeGateway.queueLocalNotification(8, "Daily bonus", 86400, 86400);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm once = scheduled.get(0);
        // A 600 s delay becomes 600000 ms after the current elapsed realtime; the daily interval
        // becomes 86400000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 600000, once.getTriggerAtMs());
        assertEquals(0, once.getIntervalMs());
        assertEquals(86400000, scheduled.get(1).getIntervalMs());

        // the alarm posts the notification
        alarms.fireAlarm(once);
        // The main looper is idled so the work posted by the fired alarm runs before the
        // notification is read.
        ShadowLooper.idleMainLooper();
        Notification shown = notifications.getNotification(7);
        // No title was passed, so the notification shows untitled, which the activity later
        // receives as the tag.
        assertEquals("untitled", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", shown.extras.getString(Notification.EXTRA_TEXT));

        // tapping it opens the running app through its launcher, which hands the tag and id on
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, tap);
        // Marked as not the task root, as when the app is already running, and in that case the
        // launcher finishes.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        launcher.setup();
        assertTrue(launcher.get().isFinishing());
        // The game activity is stopped and restarted, then given the intent the launcher started,
        // as when it is brought back to the front.
        controller.pause().stop().restart().start();
        controller.newIntent(shadowOf(activity).getNextStartedActivity()).resume();
        // The identifier arrives as the string "7". The notification is not marked as having
        // launched the app.
        assertEquals("untitled", activity.mIncomingLNTag);
        assertEquals("7", activity.mIncomingLNIdentifier);
        assertFalse(activity.mIncomingLNLaunched);

        // cancelling removes the waiting alarm and the shown notification
        NativeGateway.cancelAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
    }
}
