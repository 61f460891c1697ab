package com.welletec.fatapptrunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;

import java.util.ArrayList;

/**
 * Process-wide state of the current activity. The application sets the context and the main
 * handler; the main activity sets itself and its content view while it is current.
 */
public class Lifecycle
{
	public static Context gApplicationContext;
	public static Handler gHandler;
	public static Activity gActivity;
	public static Object gContentView;
	public static final LifecycleMultiActor gActors = new LifecycleMultiActor();
	public static final LauncherIntent gLauncherIntent = new LauncherIntent();

	/**
	 * Responders to the intent that launched the app.
	 */
	public static class LauncherIntent
	{
		private final ArrayList<Runnable> mResponders = new ArrayList<>();

		public void removeResponder(Runnable responder)
		{
			mResponders.remove(responder);
		}
	}
}
