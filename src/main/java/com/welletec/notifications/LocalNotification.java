package com.welletec.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: schedule sets an alarm whose broadcast comes back here, and onReceive posts
 * the notification. Tapping it starts the app's launch intent, whose data carries the tag (the
 * title) and the id; the launcher passes only the data on to the main activity.
 */
public class LocalNotification extends BroadcastReceiver {
	private static final String kChannelId = "local_notifications";
	private static final String kPrefs = "com.welletec.notifications.LocalNotification";
	private static final String kPrefIds = "ids";
	private static final String kScheme = "localnotification";
	private static final String kExtraTitle = "title";
	private static final String kExtraId = "id";
	private static final String kExtraMessage = "message";

	private static PendingIntent alarmIntent(Context context, int id, String title, String message) {
		Intent intent = new Intent(context, LocalNotification.class);
		intent.putExtra(kExtraTitle, title);
		intent.putExtra(kExtraId, id);
		intent.putExtra(kExtraMessage, message);
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Shows the notification after delaySeconds, then every repeatSeconds if that is above 0. A
	 * later call with the same id replaces it.
	 */
	public static void schedule(Context context, String title, int id, String message, int delaySeconds, int repeatSeconds) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = alarmIntent(context, id, title, message);
		long triggerAt = SystemClock.elapsedRealtime() + delaySeconds * 1000L;
		if (repeatSeconds > 0) {
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, repeatSeconds * 1000L, pending);
		} else {
			alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending);
		}

		// The ids are kept so that cancelAll can find the alarms again.
		SharedPreferences prefs = context.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
		Set<String> ids = new HashSet<String>(prefs.getStringSet(kPrefIds, new HashSet<String>()));
		ids.add(Integer.toString(id));
		prefs.edit().putStringSet(kPrefIds, ids).apply();
	}

	/**
	 * Cancels every scheduled alarm and removes the notifications already shown.
	 */
	public static void cancelAll(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences prefs = context.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
		for (String id : prefs.getStringSet(kPrefIds, new HashSet<String>())) {
			// Extras play no part in matching a PendingIntent, so the same id finds the alarm.
			PendingIntent pending = alarmIntent(context, Integer.parseInt(id), null, null);
			alarms.cancel(pending);
			pending.cancel();
		}
		prefs.edit().remove(kPrefIds).apply();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * The tag (title) of the notification that opened the app, or null if the intent came from
	 * none.
	 */
	public static String readTag(Intent intent) {
		Uri data = intent.getData();
		if (data == null || !kScheme.equals(data.getScheme())) {
			return null;
		}
		return data.getQueryParameter(kExtraTitle);
	}

	/**
	 * The id of the notification that opened the app, or null if the intent came from none.
	 */
	public static String readNotificationId(Intent intent) {
		Uri data = intent.getData();
		if (data == null || !kScheme.equals(data.getScheme())) {
			return null;
		}
		return data.getQueryParameter(kExtraId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(kExtraTitle);
		int id = intent.getIntExtra(kExtraId, 0);
		String message = intent.getStringExtra(kExtraMessage);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null) {
			return;
		}
		launch.setData(new Uri.Builder()
				.scheme(kScheme)
				.authority(context.getPackageName())
				.appendQueryParameter(kExtraTitle, title)
				.appendQueryParameter(kExtraId, Integer.toString(id))
				.build());
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			manager.createNotificationChannel(new NotificationChannel(kChannelId, name, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, kChannelId);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
