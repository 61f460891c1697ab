/*
 * Sound pool whose sound operations are all native methods. The constructor hands the limits and
 * preferred sample rate to nativeInit, and release hands off to nativeRelease. wait_for_load
 * returns at once.
 */
package com.welletec.android.library.opensl;

import com.welletec.android.library.audiostub.ISoundPool;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPoolInitialiser;

public class OpenSLSoundPool implements ISoundPool {
    public OpenSLSoundPool(SoundPoolInitialiser.Limits limits, SoundPoolInitialiser.Format preferred) {
        // Arguments go in the order player, buffer and sound capacity, then sample rate, matching
        // nativeInit's parameter order.
        nativeInit(limits.mPlayerArrayCapacity, limits.mBufferArrayCapacity,
                limits.mSoundArrayCapacity, preferred.mSampleRateInHz);
    }

    @Override
    public void release() {
        nativeRelease();
    }

    @Override
    public native int load(SoundDataProxy sdp);
    @Override
    public native void unload(int id);
    @Override
    public native int play(int id, float volume, float rate, boolean loop);
    @Override
    public native void stop(int id);
    @Override
    public native void pause(int id);
    @Override
    public native void resume(int id);
    @Override
    public native boolean hasStopped(int id);
    @Override
    public native void setVolume(int id, float volume);
    @Override
    public native void setPlaybackRate(int id, float rate);
    @Override
    public native void setLooping(int id, boolean loop);

    /**
     * Returns immediately without blocking on the given id.
     */
    @Override
    public void wait_for_load(int id) {}

    native void nativeInit(final int playerArraySize, final int bufferArraySize,
                           final int soundArraySize, final int sampleRate);
    native void nativeRelease();
    native void nativeReady();
    native void nativeNotReady();
    native void endUpdate();
}
