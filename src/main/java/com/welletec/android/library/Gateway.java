/*
 * Keeps the current MainActivity behind a static ActivityHandle bound to the main looper, and
 * declares the native entry points the Java side calls for activity lifecycle, render surface,
 * main-thread updates and input. onActivityCreate sets the handle and onActivityDestroy calls
 * reset on it, getActivity reads it, and queueEvent and queueDelayedEvent pass runnables straight
 * to it.
 */
package com.welletec.android.library;

import android.os.Looper;

public class Gateway
{

    /**
     * Created when the class loads, with the main thread's looper, so it exists before any
     * activity is set.
     */
    private static ActivityHandle gActivityHandle = new ActivityHandle(Looper.getMainLooper());

    public static MainActivity getActivity()
    {
        return gActivityHandle.get();
    }

    public static void onActivityCreate(MainActivity activity)
    {
        gActivityHandle.set(activity);
    }

    public static void onActivityDestroy()
    {
        gActivityHandle.reset();
    }

    public static native void nativeActivityCreate(Class<?> classReference, Object applicationContext);
    public static native void nativeActivityDestroy();

    // ============================= main-thread
    public static native void mainThreadPauseResume(boolean pause);
    public static native void mainThreadOnInitialisation(boolean loading);

    static native void mainThreadUpdate();

    public static native void onRenderSurfaceCreated();

    public static native void onRenderSurfaceChanged(int width, int height, int insetTop, int insetBottom, int insetLeft, int insetRight);
    public static native boolean onRenderDrawFrame();

    public static native void inputLocalNotificationAction(String title, String identifier, boolean bLaunched);
    public static native void inputMusicAllowed(boolean bAllowed);
    public static native void inputOnlineStatus(boolean bOnline, boolean bIsWiFi);
    public static native void inputOptionsButtonPress(double ts);
    public static native void inputBackButtonPress(double ts);

    public static native void inputTouchEvent(double ts, int touchId, int eventCode, float x, float y, float prevX, float prevY);


    public static void queueEvent(Runnable r)
    {
        gActivityHandle.queueEvent(r);
    }


    public interface PlayerNameListener
    {
        void onPlayerNameChange(String name);
    }

    public static native void inputPlayerName(String name);

    public static native void inputNameEntryInProgress(boolean inProgress);

    /**
     * Public and static with no default, so it stays null until some caller assigns a listener.
     */
    public static PlayerNameListener gPlayerNameListener;

    public static native void inputResponseToAskForReview(int rating);

    /**
     * The delay is in milliseconds and goes to the handle unchanged, just as queueEvent forwards
     * its runnable.
     */
    public static void queueDelayedEvent(Runnable runnable, int milliSecsDelay)
    {
        gActivityHandle.queueDelayedEvent(runnable, milliSecsDelay);
    }
}
