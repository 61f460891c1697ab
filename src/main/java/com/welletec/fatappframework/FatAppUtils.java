package com.welletec.fatappframework;

import android.app.Activity;

public class FatAppUtils {
  /**
   * A short tag naming the instance in log lines, e.g. "TemplateActivity@1a2b3c".
   */
  public static String getIdentityTail(Activity activity) {
    return activity.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(activity));
  }
}
