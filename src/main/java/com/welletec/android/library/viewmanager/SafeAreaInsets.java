/*
 * Reads the display cutout from the decor view's root window insets and gives one side's safe
 * inset. Each side method looks the cutout up again, so it reflects the insets at the time of the
 * call.
 */
package com.welletec.android.library.viewmanager;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Safe-area insets of an activity's window in pixels. 0 where the window has no insets or no
 * display cutout.
 */
public class SafeAreaInsets {
    private static DisplayCutout cutout(Activity activity) {
        // getRootWindowInsets gives null while the decor view is not attached to a window.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static int top(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static int bottom(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetBottom();
    }

    public static int left(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }

    public static int right(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetRight();
    }
}
