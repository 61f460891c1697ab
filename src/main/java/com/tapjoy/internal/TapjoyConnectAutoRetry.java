/*
 * Wraps an abstract connect operation with automatic retries. connect queues each caller's
 * listener and, from the disconnected state, calls doConnect; a failed first attempt starts a
 * ConnectRetryTask, which calls doConnect again with growing delays until one attempt succeeds.
 * One reentrant lock guards the shared fields, and state moves among disconnected, connecting,
 * reconnecting, waiting-to-reconnect and connected. A connect call made while an attempt is
 * running replaces the parameters for the next retry, and one made during a wait cuts the wait
 * short. Queued listeners hear the outcome of the next attempt and are then dropped.
 */
package com.tapjoy.internal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tapjoy.TJConnectListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Adds auto retry functionality to the connect call for Tapjoy SDK.
 */
public abstract class TapjoyConnectAutoRetry {

    /**
     * An implementation of the connect call that can be retried.
     */
    public abstract boolean doConnect(Context context, String sdkKey, Hashtable flags, TJConnectListener listener);

    private final ReentrantLock lock = new ReentrantLock();

    // The following fields may be read or written while holding lock.

    ConnectParams connectParams;
    /**
     * Parameters from the latest connect call that arrived during an attempt or wait;
     * getCurrentParams promotes them before the next attempt.
     */
    private ConnectParams pendingParams;
    private final Condition retryCondition = lock.newCondition();
    /**
     * Volatile so isConnected can read it without taking the lock.
     */
    volatile int state = ConnectState.DISCONNECTED;
    /**
     * Callers waiting for the next attempt's outcome, each stored as the proxy built in connect.
     */
    private final LinkedList listeners = new LinkedList();
    ConnectRetryTask retryTask;
    /**
     * Base delay in milliseconds for the next retry wait; each failure multiplies it by four, and
     * a signal or a new connect call resets it to 1000.
     */
    long retryDelay = 1000;

    public boolean isConnected() {
        return state == ConnectState.CONNECTED;
    }

    public boolean connect(Context context, String sdkKey, Hashtable flags, TJConnectListener listener) {
        lock.lock();
        try {
            if (listener != null) {
                listeners.addLast(AndroidListenerProxy.newProxyInstance(listener, TJConnectListener.class));
            }
            ConnectParams newParams = new ConnectParams(this, context, sdkKey, flags);
            // The new listener is already queued here, so every branch that notifies also reaches
            // it.
            switch (this.state) {
                case ConnectState.CONNECTED: {
                    notifyListeners(true);
                    return true;
                }
                case ConnectState.CONNECTING:
                case ConnectState.RECONNECTING: {
                    pendingParams = newParams;
                    return true;
                }
                case ConnectState.DISCONNECTED: {
                    connectParams = newParams;
                    // The first attempt reports through this internal listener rather than the
                    // callers' listeners, so the retry task can start before the callers are told
                    // of a failure.
                    if (doConnect(connectParams.context, connectParams.sdkKey, connectParams.flags, new TJConnectListener() {
                        @Override public final void onConnectSuccess() {
                            setState(ConnectState.CONNECTED);
                            notifyListeners(true);
                        }
                        @Override public final void onConnectFailure() {
                            // The retry task registers a receiver on this context, so without a
                            // context no retry is attempted.
                            if (connectParams != null && connectParams.context != null) {
                                retryTask = new ConnectRetryTask();
                                retryTask.start();
                            }
                            notifyListeners(false);
                        }
                    })) {
                        setState(ConnectState.CONNECTING);
                        return true;
                    } else {
                        // doConnect refused to start, so the queued listeners are dropped without
                        // any callback.
                        listeners.clear();
                        return false;
                    }
                }
                case ConnectState.WAITING_TO_RECONNECT: {
                    pendingParams = newParams;
                    // Wakes the retry task from its wait so it retries at once with the new
                    // parameters.
                    resetDelayAndSignal();
                    break;
                }
                default: {
                    setState(ConnectState.DISCONNECTED);
                    return false;
                }
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    private void setState(int newState) {
        lock.lock();
        try {
            state = newState;
        } finally {
            lock.unlock();
        }
    }

    /**
     * With two connect calls during one attempt, only the second call's parameters survive,
     * because pendingParams is overwritten and then promoted here.
     */
    final ConnectParams getCurrentParams() {
        lock.lock();
        try {
            if (pendingParams != null) {
                connectParams = pendingParams;
                pendingParams = null;
            }
            return connectParams;
        } finally {
            lock.unlock();
        }
    }

    private void notifyListeners(boolean succeeded) {
        List toNotify;
        lock.lock();
        try {
            if (listeners.size() == 0) {
                return;
            }
            // The list is copied and cleared under the lock, and callbacks run after the lock is
            // released. Each listener is notified once, and a listener added by a callback waits
            // for a later outcome.
            toNotify = new ArrayList(listeners);
            listeners.clear();
        } finally {
            lock.unlock();
        }

        for (Iterator i = toNotify.iterator(); i.hasNext(); ) {
            TJConnectListener listener = (TJConnectListener)i.next();
            if (succeeded) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        }
    }

    final void resetDelayAndSignal() {
        lock.lock();
        try {
            retryDelay = 1000;
            retryCondition.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the waiting state and sleeps up to delay milliseconds; the finally block returns the
     * state to reconnecting whether the wait timed out, was signalled or was interrupted.
     */
    final boolean waitForRetry(long delay) {
        lock.lock();
        try {
            setState(ConnectState.WAITING_TO_RECONNECT);
            try {
                // await returns true only when signalled before the timeout, so the backoff
                // restarts from 1000.
                if (retryCondition.await(delay, TimeUnit.MILLISECONDS)) {
                    retryDelay = 1000;
                }
            } catch (InterruptedException e) {
                return false;
            }
        } finally {
            setState(ConnectState.RECONNECTING);
            lock.unlock();
        }
        return false;
    }

    final class ConnectRetryTask extends BackgroundService {
        private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
        private Context context;
        private boolean finished;

        boolean connected;

        @Override
        protected final void triggerShutdown() {
            // The signal wakes a pending waitForRetry, so the loop sees finished without sleeping
            // out the full delay.
            finished = true;
            resetDelayAndSignal();
        }

        @Override
        protected final void startUp() {
            setState(ConnectState.RECONNECTING);
        }

        @Override
        protected final void shutDown() {
            // Only this task clears the field, so a newer task stored in retryTask is left in
            // place.
            if (retryTask == this) {
                retryTask = null;
            }
            // A task that ends without connecting leaves the object disconnected, so the next
            // connect call makes a fresh attempt.
            if (state == ConnectState.RECONNECTING) {
                setState(ConnectState.DISCONNECTED);
            }
        }

        @Override
        protected final void run() {
            ConnectParams params = getCurrentParams();
            context = params.context;
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            try {
                while (!finished) {
                    // A latch counts down only once, so each attempt gets a new one.
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Picks up parameters from connect calls made during the previous wait.
                    params = getCurrentParams();
                    if (doConnect(params.context, params.sdkKey, params.flags, new TJConnectListener() {
                        @Override
                        public final void onConnectSuccess() {
                            connected = true;
                            latch.countDown();
                        }

                        @Override
                        public final void onConnectFailure() {
                            latch.countDown();
                        }
                    })) {
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // interruption ignored; the result is checked below
                        }
                        if (connected) {
                            setState(ConnectState.CONNECTED);
                            notifyListeners(true);
                            return;
                        } else {
                            notifyListeners(false);
                            // Backoff trace: the waits are 1000, 4000, 16000, 64000, 256000 and
                            // 1024000 ms; 1024000 shifted by two gives 4096000, which is capped to
                            // 3600000, one hour, for every later wait.
                            long delay = Math.max(retryDelay, 1000);
                            retryDelay = Math.min(delay << 2, 60 * 60 * 1000);
                            waitForRetry(delay);
                        }
                    } else {
                        // doConnect refused to start, so the task reports failure and ends instead
                        // of retrying.
                        notifyListeners(false);
                        return;
                    }
                }
            } finally {
                // Always undoes the registration made before the loop, even when run exits through
                // an exception.
                unregisterReceiver();
            }
        }

        private void unregisterReceiver() {
            context.unregisterReceiver(connectivityReceiver);
        }
    }

    final class ConnectParams {
        final TapjoyConnectAutoRetry owner;
        public final Context context;
        public final String sdkKey;
        public final Hashtable flags;

        /**
         * Holds the application context when one can be found. A context that is itself an
         * Application is kept; otherwise its application context is used, and the given context is
         * kept if that is null. A null context stays null.
         */
        public ConnectParams(TapjoyConnectAutoRetry retry, Context context, String sdkKey, Hashtable flags) {
            owner = retry;
            Context appContext = null;
            if (context != null) {
                if (context instanceof Application) {
                    appContext = context;
                } else {
                    appContext = context.getApplicationContext();
                }
            }
            this.context = (appContext != null) ? appContext : context;
            this.sdkKey = sdkKey;
            this.flags = flags;
        }
    }
}
