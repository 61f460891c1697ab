/*
 * Runs Runnables on a looper's thread for the one MainActivity currently registered, and drops
 * work that was queued for an earlier one. set registers an activity and bumps a serial number,
 * the queue methods stamp that serial into each message's arg1, and handleMessage runs a message
 * only if its stamp still matches.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ActivityHandle extends Handler {
    private MainActivity mActivity = null;
    /**
     * Zero until the first accepted set, which makes it 1; each later accepted set adds one.
     */
    private int mActivitySerialNumber = 0;

    public ActivityHandle(Looper looper) {
        super(looper);
    }

    public synchronized MainActivity get() { return mActivity; }

    @Override
    public void handleMessage(Message msg) {
        // A message queued before reset still runs if no new set has happened yet, because only
        // set changes the serial.
        if(msg.arg1 != mActivitySerialNumber) {
            // The Activity has been destroyed
            Log.w("Fatapps", "Activity recipient of message has been destroyed.");
            return;
        }

        Runnable r = (Runnable)msg.obj;
        r.run();
    }

    public synchronized void queueDelayedEvent(Runnable task, int delay) {
        if(mActivity != null) {
            this.sendMessageDelayed(this.obtainMessage(0, mActivitySerialNumber, 0, task), delay);
        }
    }

    public synchronized void queueEvent(Runnable task) {
        if(mActivity != null) {
            this.sendMessage(this.obtainMessage(0, mActivitySerialNumber, 0, task));
        }
    }

    public synchronized void reset() {
        mActivity = null;
    }

    public synchronized void set(MainActivity activity) {
        if(mActivity == null) {
            mActivity = activity;
            ++mActivitySerialNumber;
        }
        else {
            Log.e("Fatapps", "Attempt to create a second concurrent Activity.");
        }
    }
}
