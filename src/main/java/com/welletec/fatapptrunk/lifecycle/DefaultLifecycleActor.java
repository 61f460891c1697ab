/*
 * Implements every LifecycleActor callback as an empty body, so a subclass overrides only the
 * callbacks it handles and inherits no-ops for the rest.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Does nothing and consumes nothing; subclasses override what they need.
 */
public class DefaultLifecycleActor implements LifecycleActor {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Returning false reports the press as not consumed, so LifecycleMultiActor.onBackPressed goes
     * on to ask the next actor.
     */
    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {}

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {}

    @Override
    public void onRestart() {}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onResume() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}
}
