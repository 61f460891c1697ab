/*
 * Lifecycle actor tied to a native long reference. Each of its six lifecycle callbacks passes that
 * reference and a fixed event code to the native method a. The constructor and the register and
 * unregister methods are private and marked @Keep, so code shrinking keeps them even though
 * nothing in this class calls them.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

public class SimpleNativeLifecycleActor extends DefaultLifecycleActor {

    /**
     * These six codes, 0 to 5, are the values sent with the reference. Renumbering them changes
     * what the native call receives for each event.
     */
    static final int kOnCreate  = 0;
    static final int kOnDestroy = 1;
    static final int kOnStart   = 2;
    static final int kOnStop    = 3;
    static final int kOnResume  = 4;
    static final int kOnPause   = 5;

    /**
     * Set once at construction and passed unchanged with every event.
     */
    private final long mReference;

    @Keep
    private void registerActor() {
        Lifecycle.gActors.addActor(this);
    }

    @Keep
    private SimpleNativeLifecycleActor(long reference) {
        super();
        mReference = reference;
    }

    @Keep
    private void unregisterActor() {
        Lifecycle.gActors.removeActor(this);
    }

    // Forwards a lifecycle event code to the native side.
    private static native void a(long reference, int event);

    @Override
    public void onCreate(Bundle saved) {
        a(mReference, kOnCreate);
    }

    @Override
    public void onDestroy() {
        a(mReference, kOnDestroy);
    }

    @Override
    public void onPause() {
        a(mReference, kOnPause);
    }

    @Override
    public void onResume() {
        a(mReference, kOnResume);
    }

    @Override
    public void onStart() {
        a(mReference, kOnStart);
    }

    @Override
    public void onStop() {
        a(mReference, kOnStop);
    }
}
