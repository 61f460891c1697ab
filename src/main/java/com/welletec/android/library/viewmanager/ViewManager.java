/*
 * Builds a FrameLayout that the activity uses as its content, and adds or removes the splash, game
 * and debugger-message views on demand. Each show or start call creates its view only when none
 * exists. Each hide or discard call drops the reference, so a later call builds a fresh view.
 * Stacking follows insertion order, except that the game view is always inserted at index 0.
 */
package com.welletec.android.library.viewmanager;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welletec.asqb17.R;

/**
 * Owns the activity's content view: the game view at the bottom, the splash above it and the
 * native-debugger message on top.
 */
public class ViewManager {
    /**
     * The layout flags let the content draw under the system bars, the hide flags remove the bars,
     * and immersive sticky lets a swipe show the bars briefly without clearing these flags.
     */
    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private final Activity mActivity;
    private final FrameLayout mContentView;
    private Configuration mConfiguration;
    private View mSplashView;
    private GLView mGameView;
    private TextView mDebuggerMessage;

    public ViewManager(Activity activity, Configuration configuration) {
        mActivity = activity;
        // Copied, so later changes to the caller's Configuration object do not alter the stored
        // one.
        mConfiguration = new Configuration(configuration);
        mContentView = new FrameLayout(activity);
    }

    public View getContentView() {
        return mContentView;
    }

    public void showSplashScreen() {
        if (mSplashView == null) {
            // Inflated against the content view for its layout params but not attached, so the
            // addView below attaches it on top of any views already present.
            mSplashView = mActivity.getLayoutInflater().inflate(R.layout.welletec_splash_view, mContentView, false);
            mContentView.addView(mSplashView);
        }
    }

    public void hideSplashScreen() {
        if (mSplashView != null) {
            mContentView.removeView(mSplashView);
            mSplashView = null;
        }
    }

    /**
     * Puts the game view under the splash and resumes it.
     */
    public void startGameViewController() {
        if (mGameView == null) {
            mGameView = new GLView(mActivity);
            // Index 0 puts the game view below the splash and the debugger message, even when they
            // were added first.
            mContentView.addView(mGameView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mGameView.onResume();
    }

    public void discardGameView() {
        if (mGameView != null) {
            // Paused before it is removed and dropped; a later start creates a new view rather
            // than resuming this one.
            mGameView.onPause();
            mContentView.removeView(mGameView);
            mGameView = null;
        }
    }

    public void onActivityResume(View decorView) {
        decorView.setSystemUiVisibility(FULL_SCREEN_FLAGS);
    }

    public void onWindowFocusChanged(boolean hasFocus, View decorView) {
        // Only gaining focus reapplies the flags; losing focus leaves them as they are.
        if (hasFocus) {
            decorView.setSystemUiVisibility(FULL_SCREEN_FLAGS);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        mConfiguration = new Configuration(configuration);
    }

    public void showDelayForNativeDebuggerMessage() {
        if (mDebuggerMessage == null) {
            mDebuggerMessage = new TextView(mActivity);
            mDebuggerMessage.setText("Waiting for the native debugger...");
            // Added last, so it draws above the game view and any splash present now; a splash
            // shown later would cover it.
            mContentView.addView(mDebuggerMessage, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hideDelayForNativeDebuggerMessage() {
        if (mDebuggerMessage != null) {
            mContentView.removeView(mDebuggerMessage);
            mDebuggerMessage = null;
        }
    }
}
