/*
 * Gives Java access to a native OpenSL music player: most playback calls are native methods that
 * take a musicID or a playbackID, and nativeInit passes the player and buffer capacities and the
 * app's assets. Native code calls back into the @Keep private methods: reportFailure tells the
 * global audio manager that a resource could not be obtained, and playbackComplete passes a
 * finished id to its MusicListener. queueInterface builds a QueueInterface and registers it
 * natively, after which its chooseNext lets a QueueListener pick the next item.
 */
package com.welletec.android.library.opensl;

import androidx.annotation.Keep;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.IMusicQueue;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPoolInitialiser;

public class OpenSLMusicPool implements IMusicPool {

    final String mSchemeName;

    native void nativeInit(int playerScope, int bufferScope, Object assets, boolean offsetMeasurement);
    native void nativeRelease();
    native void prepareQueueInterface(Object newInterface);
    public native int prepare(int musicID, MusicListener listener);
    public native int load(MusicDataProxy musicDataProxy);
    public native void unload(int musicID);
    public native int getCurrentPosition(int playbackID);
    public native void release(int playbackID);
    public native void seekTo(int playbackID, int milliseconds);
    public native void setVolume(int playbackID, float volume);
    public native void pause(int playbackID);
    public native void resume(int playbackID);
    public native void play(int playbackID, float volume, boolean looping);
    public native void setLooping(int playbackID, boolean looping);
    public native void stop(int playbackID);

    @Keep
    private void reportFailure() {
        FatApp.gAudioManager.failureToObtainAudioResource();
    }

    /**
     * Any object that is not a MusicListener, null included, is ignored.
     */
    @Keep
    private void playbackComplete(final Object listener, final int id) {
        if (listener instanceof MusicListener) {
            ((MusicListener)listener).playbackComplete(id);
        }
    }

    public OpenSLMusicPool(MusicPoolInitialiser.Limits limits, boolean offsetMeasurement) {
        // The scheme name follows the same offsetMeasurement flag that is passed to nativeInit.
        mSchemeName = offsetMeasurement ? "SL-decode-play" : "SL-play";
        nativeInit(limits.mPlayerArrayCapacity, limits.mTrackArrayCapacity, FatApp.gResourceAccess.mAssets, offsetMeasurement);
    }

    public String getSchemeName() {
        return mSchemeName;
    }

    @Override
    public void wait_for_prepare(int playbackID) {
        // do nothing
    }

    @Override
    public void wait_for_load(int musicID) {
        // do nothing
    }

    public IMusicQueue queueInterface() {
        QueueInterface qi = new QueueInterface();
        // The new object is registered with native code before the caller gets it.
        prepareQueueInterface(qi);
        return qi;
    }

    public void release() {
        nativeRelease();
    }

    /**
     * As an inner class, each queue keeps a reference to the pool that created it; its native
     * methods act on the queue registered through prepareQueueInterface.
     */
    class QueueInterface implements IMusicQueue {

        @Keep
        private int chooseNext(Object listener) {
            // Returns 0 when the listener is not a QueueListener, null included.
            if (listener instanceof QueueListener) {
                return ((QueueListener)listener).chooseNext();
            }
            return 0;
        }

        @Keep
        private void reportFailure() {
            FatApp.gAudioManager.failureToObtainAudioResource();
        }

        public native int prepare(int musicID, QueueListener listener);
        public native int load(MusicDataProxy musicDataProxy);
        public native void unload(int musicID);
        public native void play();
        public native void setVolume(float volume);
        public native void pause();

        @Override
        public void wait_for_load(int musicID) {
            // do nothing
        }

        public void releasePlayer() {
            // Resolves to the queue's own private nativeRelease, not the pool's method of the same
            // name.
            nativeRelease();
        }

        private native void nativeRelease();
    }


}
