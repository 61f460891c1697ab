/*
 * Base initialisation shared by subclasses: registers an actor that calls
 * FatAppProcess.onActivityCreate from the activity's onCreate, and queues the process's
 * asynchronous init, given the product name, on the one-time init's async tasks.
 */
package com.welletec.fatappframework;

import android.os.Bundle;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

public abstract class FrameworkGlueGeneric {
  public static boolean gLogAnalytics;
  public static boolean gLogGameServices;
  public static boolean gUnplugGameServices;

  public void addInitialisationTasks(final FrameworkOneTimeInit oti) {
    Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
      @Override
      public void onCreate(Bundle savedInstanceState) {
        FatAppProcess.onActivityCreate();
      }
    });
    oti.mAsync.addTask(() -> FatAppProcess.getInstance().asyncInit(oti.productName));
  }
}
