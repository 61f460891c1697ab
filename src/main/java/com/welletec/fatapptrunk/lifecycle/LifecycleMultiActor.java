/*
 * Fans each callback out to its actors in the order they were added; onBackPressed instead stops
 * at the first actor that returns true. The create, start and resume callbacks set flags that
 * their counterparts clear, and the create bundle is kept until onDestroy. addActor replays
 * onCreate, onStart and onResume from those flags, so a late actor reaches the same state. The
 * copy-on-write list lets an actor add or remove actors during a callback without breaking the
 * loop in progress; such changes are seen from the next callback on.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each callback to its actors in the order they were added. It remembers how far its own
 * callbacks have gone, so an actor added later is brought up to that point at once.
 */
public class LifecycleMultiActor implements LifecycleActor {
    private final CopyOnWriteArrayList<LifecycleActor> mActors = new CopyOnWriteArrayList<>();
    private boolean mCreated = false;
    private boolean mStarted = false;
    private boolean mResumed = false;
    private Bundle mSavedInstanceState = null;

    /**
     * An actor added while created, started and resumed gets onCreate with the saved bundle, then
     * onStart, then onResume; one added before any callback gets none of them. Adding the same
     * actor twice lists it twice.
     */
    public void addActor(LifecycleActor actor) {
        mActors.add(actor);
        if (mCreated) actor.onCreate(mSavedInstanceState);
        if (mStarted) actor.onStart();
        if (mResumed) actor.onResume();
    }

    public void removeActor(LifecycleActor actor) {
        mActors.remove(actor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleActor actor : mActors) actor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // The first actor that consumes the press ends the pass.
        for (LifecycleActor actor : mActors) {
            if (actor.onBackPressed()) return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
        mSavedInstanceState = savedInstanceState;
        for (LifecycleActor actor : mActors) actor.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mCreated = false;
        mSavedInstanceState = null;
        for (LifecycleActor actor : mActors) actor.onDestroy();
    }

    @Override
    public void onPause() {
        mResumed = false;
        for (LifecycleActor actor : mActors) actor.onPause();
    }

    @Override
    public void onRestart() {
        for (LifecycleActor actor : mActors) actor.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifecycleActor actor : mActors) actor.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        mResumed = true;
        for (LifecycleActor actor : mActors) actor.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (LifecycleActor actor : mActors) actor.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        mStarted = true;
        for (LifecycleActor actor : mActors) actor.onStart();
    }

    @Override
    public void onStop() {
        mStarted = false;
        for (LifecycleActor actor : mActors) actor.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (LifecycleActor actor : mActors) actor.onWindowFocusChanged(hasFocus);
    }
}
