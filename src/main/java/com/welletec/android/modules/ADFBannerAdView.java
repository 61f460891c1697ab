/*
 * Keeps a single banner slot in static state and moves it within a vertical layout laid over the
 * app's main view. encloseForBannerPlacement must run first: it builds that layout and stores the
 * activity, banner frame and spacer that the other methods use. showBannerView and
 * setBannerPosition add the banner together with a spacer of safe-area height at the top or the
 * bottom, hideBannerView takes both out, and onDestroy clears all of this state, so the enclosing
 * must run again before further use.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Keep;

import com.welletec.android.library.viewmanager.SafeAreaInsets;

@Keep
public class ADFBannerAdView {

    private static Activity gActivity;

    private static FrameLayout gBannerView;
    private static LinearLayout gBannerLayoutView;
    private static Space gBannerSpacer;
    private static boolean gBannerShownAtTop;

    @Keep
    public static View encloseForBannerPlacement(Activity activity, View view) {
        FrameLayout mainLayoutView = new FrameLayout(activity);
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 with zero height lets the spacer take all leftover height, which pushes the
        // banner to whichever end it is placed at.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mainLayoutView.addView(view, mainLayoutParams);

        gBannerLayoutView = new LinearLayout(activity);
        gBannerView = new FrameLayout(activity);
        Space weightedSpacer = new Space(activity);
        gBannerSpacer = new Space(activity);
        gBannerLayoutView.setOrientation(LinearLayout.VERTICAL);
        gBannerLayoutView.addView(weightedSpacer, lparam);
        // Both children use full-size params, so the banner layout covers the app view inside the
        // frame.
        mainLayoutView.addView(gBannerLayoutView, mainLayoutParams);

        gActivity = activity;

        return mainLayoutView;
    }

    public static void hideBannerView() {
        // Each removal is checked first, so calling this while nothing is shown removes nothing.
        if (gBannerView.getParent() != null) {
            gBannerLayoutView.removeView(gBannerView);
        }

        if (gBannerSpacer.getParent() != null) {
            gBannerLayoutView.removeView(gBannerSpacer);
        }
    }


    /**
     * Add the banner view and spacer.
     *
     * Assumes banner view and spacer have already been removed.
     * @param atTop whether the banner is placed at the top
     */
    private static void insertBannerView(boolean atTop) {

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparam.gravity = Gravity.CENTER_HORIZONTAL;
        // With only the weighted spacer present, index 0 puts the banner above it and index 1
        // below it.
        gBannerLayoutView.addView(gBannerView, atTop ? 0 : 1, lparam);

        if (atTop) {
            int topY = SafeAreaInsets.top(gActivity);
            LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topY);
            spacerParam.gravity = Gravity.CENTER_HORIZONTAL;
            // The spacer goes ahead of the banner, with height SafeAreaInsets.top(gActivity).
            gBannerLayoutView.addView(gBannerSpacer, 0, spacerParam);
        } else {
            int bottomY = SafeAreaInsets.bottom(gActivity);
            LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomY);
            spacerParam.gravity = Gravity.CENTER_HORIZONTAL;
            // Index 2 comes after the weighted spacer and the banner, so this spacer keeps the
            // banner clear of the bottom inset.
            gBannerLayoutView.addView(gBannerSpacer, 2, spacerParam);
        }
    }

    public static void setBannerPosition(boolean top) {
        if (gBannerView.getParent() != null) {
            // Only a banner that is shown and on the other side is moved; otherwise the stored
            // side is updated for the next showBannerView.
            if (top != gBannerShownAtTop) {
                gBannerLayoutView.removeView(gBannerView);
                if (gBannerSpacer.getParent() != null) {
                    gBannerLayoutView.removeView(gBannerSpacer);
                }
                insertBannerView(top);
            }
        }
        gBannerShownAtTop = top;
    }

    public static void showBannerView() {
        // The banner and spacer must not be shown already, because adding a view that still has a
        // parent throws.
        insertBannerView(gBannerShownAtTop);
    }

    public static FrameLayout getBannerView() {
        return gBannerView;
    }

    public static void onCreate() {

    }

    public static void onDestroy() {
        gActivity = null;
        gBannerView = null;
        gBannerSpacer = null;
        gBannerLayoutView = null;
        gBannerShownAtTop = false;
    }

}
