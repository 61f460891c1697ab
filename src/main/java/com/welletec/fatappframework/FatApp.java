/*
 * Publishes the application context and a main-thread Handler through Lifecycle's static fields,
 * then looks up the manifest activity whose meta-data flags it as main. A lifecycle callback
 * closes each activity created with a cancelled result, except LauncherActivity, until the main
 * activity is created, then removes itself so later activities run normally.
 */
package com.welletec.fatappframework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welletec.fatapptrunk.Lifecycle;

/**
 * Records the activity whose meta-data sets "com.welletec.activity.MAIN" and finishes other
 * activities created before it.
 */
public class FatApp extends Application
{
  /**
   * Stays null if no activity has the flag or the package lookup fails; equals then never matches,
   * so the callback is never removed.
   */
  static ComponentName mainActivityName;
  @Override
  public void onCreate() 
  {
    super.onCreate();
    Lifecycle.gApplicationContext = getApplicationContext();
    Lifecycle.gHandler = new Handler(Looper.getMainLooper());
    try
    {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
      for (ActivityInfo activityInfo : packageInfo.activities)
      {
        // A missing key counts as false, and the break keeps only the first flagged activity in
        // manifest order.
        if (activityInfo.metaData != null && activityInfo.metaData.getBoolean("com.welletec.activity.MAIN", false))
        {
          mainActivityName = new ComponentName(activityInfo.packageName, activityInfo.name);
          break;
        }
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
    {
      @Override
      public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState)
      {
        if (activity.getComponentName().equals(mainActivityName))
        {
          Handler handler = new Handler(Looper.getMainLooper());
          // Posting to the main looper runs the removal after the current dispatch returns.
          handler.post(() -> unregisterActivityLifecycleCallbacks(this));
        }
        else
        if (!(activity instanceof LauncherActivity))
        {
          Log.i("FatApp", "finishing revived " + activity.getClass().getName());
          // An activity started for a result hands its caller a cancelled result.
          activity.setResult(Activity.RESULT_CANCELED);
          activity.finish();
        }
      }
      @Override public void onActivityDestroyed(@NonNull Activity activity) {}
      @Override public void onActivityPaused(@NonNull Activity activity) {}
      @Override public void onActivityResumed(@NonNull Activity activity) {}
      @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}
      @Override public void onActivityStarted(@NonNull Activity activity) {}
      @Override public void onActivityStopped(@NonNull Activity activity) {}
    });
  }
}
