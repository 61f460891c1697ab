/*
 * Wraps one actor and forwards each callback unchanged, except onResume and onPause, which only
 * set a requested flag. updateResumed then works out from that flag and the precondition flag
 * whether the actor should be resumed, and calls the actor only when that combined state changes.
 * preconditionMet and preconditionBroken drive the same path, so the actor sees resumes and pauses
 * strictly alternating, starting with a resume.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Passes every callback on to its actor, except that the resumed state reaches the actor only
 * while the precondition holds: a resume before preconditionMet() is held until it is met.
 */
public class LifecycleBuffer implements LifecycleActor {
    private final LifecycleActor mActor;
    /**
     * Public so AppLauncher.isStarted can read it; only preconditionMet and preconditionBroken
     * change it.
     */
    public boolean m_bPreconditionMet = false;
    /**
     * Set by onResume and cleared by onPause; mActorResumed records what the actor was last told,
     * starting as paused.
     */
    private boolean mResumeRequested = false;
    private boolean mActorResumed = false;

    public LifecycleBuffer(LifecycleActor actor) {
        mActor = actor;
    }

    private void updateResumed() {
        boolean resumed = mResumeRequested && m_bPreconditionMet;
        // Example: a resume while the precondition is false gives resumed false, equal to
        // mActorResumed, so nothing is called; a later preconditionMet makes it true and calls
        // onResume once.
        if (resumed == mActorResumed) return;
        mActorResumed = resumed;
        if (resumed) {
            mActor.onResume();
        } else {
            mActor.onPause();
        }
    }

    public void preconditionMet() {
        m_bPreconditionMet = true;
        updateResumed();
    }

    public void preconditionBroken() {
        m_bPreconditionMet = false;
        updateResumed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mActor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return mActor.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActor.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mActor.onDestroy();
    }

    @Override
    public void onPause() {
        mResumeRequested = false;
        updateResumed();
    }

    @Override
    public void onRestart() {
        mActor.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mActor.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        mResumeRequested = true;
        updateResumed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mActor.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        mActor.onStart();
    }

    @Override
    public void onStop() {
        mActor.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mActor.onWindowFocusChanged(hasFocus);
    }
}
