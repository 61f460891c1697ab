/*
 * Static helpers that reach Android services for the rest of the program: a package launch check,
 * the default language, local notifications, opening links, reporting the rendering-initialisation
 * result and leaving the app. Calls that start an activity are wrapped in Runnables for
 * Gateway.queueEvent, and the initialisation result is posted to the main thread through
 * FatAppGameThread, under a condition that depends on success.
 */
package com.welletec.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.notifications.LocalNotification;

import java.util.Locale;

@Keep
class NativeGateway {

	/**
	 * The result is true only when the package has a launch intent.
	 */
	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = Lifecycle.gActivity.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		return (intent != null);
	}

    public static String getCurrentLanguage() {
    	Locale locale = Locale.getDefault();
    	// The language code alone, such as "en", with no region part.
    	return locale.getLanguage();
	}

	public static void cancelAllLocalNotifications() {
		Context context = Gateway.getActivity().getApplicationContext();
		LocalNotification.cancelAll(context);
	}

	public static void queueLocalNotification(final int notificationId, final String message, final int delay, final int repeat_interval)
	{
		Context context = Gateway.getActivity().getApplicationContext();
		// Every notification is scheduled with the fixed title "untitled".
		LocalNotification.schedule(context, "untitled", notificationId, message, delay, repeat_interval);
	}

    public static void openMarket(final String url) {

        Gateway.queueEvent(new Runnable(){

            @Override
            public void run() {
                Intent browser = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
                // The market link opens straight in whatever app handles it, without a chooser.
                Gateway.getActivity().startActivity(browser);
            }

        });
    }

	public static void openURL(final String url) {

    	Gateway.queueEvent(new Runnable(){

			@Override
			public void run() {
				Intent browser = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
				 // Unlike openMarket, the link is wrapped in a chooser titled "webPage", so the
				 // user picks the app.
				 Gateway.getActivity().startActivity(Intent.createChooser(browser, "webPage"));
			}
    	
    	});
    }

	public static void postRenderingInitialisedOnMainThread(boolean successful)
	{
		// Success runs only if the ready state still holds when it reaches the main thread, and
		// failure runs only if it does not.
		if(successful)
		{
			FatAppGameThread.runOnMainThreadIfReadyStatePersists(new Runnable() {

				@Override
				public void run()
				{
					// - run in main thread
					Gateway.mainThreadOnInitialisation(true);
				}
			});
		}
		else
		{
			FatAppGameThread.runOnMainThreadUnlessReadyStatePersists(new Runnable() {

				@Override
				public void run()
				{
					// - run in main thread
					Gateway.mainThreadOnInitialisation(false);
				}
			});
		}
	}

	public static void requestToExit(boolean askForConfirmation) {
    	if(askForConfirmation) {
    		RequestExitConfirmation.askForConfirmation();
		} else {
			// Without confirmation, the app is not finished; the home screen is brought to the
			// front instead.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Gateway.getActivity().startActivity(intent);
		}
	}
}
