/*
 * Java side of an audio resource whose slots live in a native instance, built by the kept private
 * factory newResource. The factory's ResourceUser forwards ready and not-ready events to native
 * code and, for external resources, keeps an update task registered on the main thread handler
 * while ready. The constructor fills every monitor slot with a NativeHolder and asks the audio
 * manager to insert the resource; destroy asks for its removal. Each holder keeps an atomic state
 * that moves through the values 0, 32, 48 and 64 via grab, obtainSlot, returnSlot, recoveredSlot
 * and drop.
 */
package com.welletec.android.library.opensl;

import androidx.annotation.Keep;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioResource;
import com.welletec.android.library.audiostub.MonitoredResource;
import com.welletec.android.library.audiostub.ResourceHolder;
import com.welletec.android.library.audiostub.ResourceUser;

/**
 * Monitored audio resource whose slots are backed by a native instance.
 */
public class NativeMonitoredResource extends MonitoredResource {
    /**
     * Handle passed to every native call for this resource and its holders.
     */
    public final long mNativeInstance;

    @Keep
    private NativeMonitoredResource(final long nativei, final ResourceUser user, final int count) {
        super(user, count);

        for (int slot = 0; slot < count; ++slot) {
            mMonitor.mHolders[slot] = new NativeHolder(slot);
        }

        mNativeInstance = nativei;
        // mNativeInstance is assigned before this request, so any holder call the insertion
        // triggers passes the real handle.
        FatApp.gAudioManager.requestInsertion(this);
    }

    @Keep
    @SuppressWarnings("unused")
    private void destroy() {
        // Ask the manager for our removal.
        FatApp.gAudioManager.requestRemoval(this);
    }

    @Keep
    private static Object newResource(final long nativei, final int count, final boolean external) {
        // The same Runnable instance is both added and removed, so removal matches the task that
        // was added; it is null and unused when not external.
        final Runnable updateTask = external ? () -> nativeUpdateTask(nativei) : null;

        ResourceUser user = new ResourceUser() {
            @Override
            public void ResourceReady(AudioResource resource) {
                // Native code is marked ready before the update task is added, and on not-ready
                // the task is removed before native code is marked not ready, a mirrored order.
                markReady(nativei);
                if (external) {
                    FatApp.gMainThreadHandler.addAudioResourceUpdateTask(updateTask);
                }
            }
            @Override
            public void ResourceNotReady(AudioResource resource) {
                if (external) {
                    FatApp.gMainThreadHandler.removeAudioResourceUpdateTask(updateTask);
                }
                markNotReady(nativei);
            }
        };

        return new NativeMonitoredResource(nativei, user, count);
    }

    static boolean grabHolder(final long nativei, final int slot) {
        return nativeGrab(nativei, slot);
    }

    static void dropHolder(final long nativei, final int slot) {
        nativeDrop(nativei, slot);
    }

    static void markReady(final long nativei) {
        nativeReady(nativei);
    }

    static void markNotReady(final long nativei) {
        nativeNotReady(nativei);
    }

    @Keep
    private int obtainSlot() {
        ResourceHolder[] holders = mMonitor.mHolders;
        for (ResourceHolder rh: holders) {
            NativeHolder nh = (NativeHolder) rh;
            // Scans slots in order and claims the first one in state 32 by atomically moving it to
            // 48, so two concurrent callers never get the same slot; -1 means none was free.
            if (nh.mState.compareAndSet(32, 48)) {
                return nh.mIndex;
            }
        }
        return -1;
    }

    @Keep
    private void returnSlot(int slot) {
        NativeHolder nh = (NativeHolder) mMonitor.mHolders[slot];
        // Moves only a slot in state 48 to 64; a slot in any other state is left as it is.
        nh.mState.compareAndSet(48, 64);
    }

    @Keep
    private void recoveredSlot(int slot) {
        NativeHolder nh = (NativeHolder) mMonitor.mHolders[slot];
        // Unconditionally puts the slot back to 32, making it claimable by obtainSlot again.
        nh.mState.set(32);
    }

    @Override
    public void onRelease() {
        // The native instance is released before the superclass release runs.
        nativeRelease(mNativeInstance);
        super.onRelease();
    }

    private static native boolean nativeGrab(final long nativei, final int slot);

    private static native void nativeDrop(final long nativei, final int slot);

    private static native void nativeReady(final long nativei);

    private static native void nativeNotReady(final long nativei);

    private static native void nativeRelease(final long nativei);

    private static native void nativeUpdateTask(final long nativei);

    private class NativeHolder extends ResourceHolder {
        public final int mIndex;

        public NativeHolder(int index) {
            mIndex = index;
        }

        @Override
        public boolean grab() {
            // State becomes 32 only when the native grab succeeds and 0 otherwise, so obtainSlot
            // only ever claims grabbed slots.
            if (NativeMonitoredResource.grabHolder(mNativeInstance, mIndex)) {
                mState.set(32);
                return true;
            }
            mState.set(0);
            return false;
        }

        @Override
        public boolean drop() {
            // Always reports success and resets the state to 0, whatever the native drop did.
            NativeMonitoredResource.dropHolder(mNativeInstance, mIndex);
            mState.set(0);
            return true;
        }
    } }
