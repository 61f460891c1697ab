/*
 * Keeps the single track of a one-track pool fed with silence while the resource manager reports
 * the pool ready. The constructor builds a zero buffer and the pool, then asks the manager to
 * insert it. ResourceReady borrows the track and starts a SilenceWorker thread that writes the
 * buffer in a loop. ResourceNotReady stops that thread and returns the track to the pool, which
 * starts its recovery. release asks the manager to remove the pool.
 */
package com.welletec.android.library.androidmedia;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.welletec.android.library.audiostub.AudioResource;
import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.ResourceUser;

import java.util.Arrays;

public class SilenceTrack implements ResourceUser {
    static final int g_WriteSizeInShorts = 2048;
    static final int g_SampleRateInHz = 11025;
    static final int g_TrackMode = AudioTrack.MODE_STREAM;
    static final int g_ContentType = AudioAttributes.CONTENT_TYPE_MUSIC;
    static final int g_UsageType = AudioAttributes.USAGE_MEDIA;
    static final int g_ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    static final int g_AudioFormat = AudioFormat.ENCODING_PCM_8BIT;
    /**
     * The larger of 4096 bytes and the platform minimum; e.g. a minimum of 3000 gives 4096 bytes
     * and a 2048-short buffer.
     */
    static final int g_BufferSizeInBytes = Math.max(g_WriteSizeInShorts * 2, AudioTrack.getMinBufferSize(g_SampleRateInHz, g_ChannelConfig, g_AudioFormat));
    static final int g_BufferSizeInShorts = g_BufferSizeInBytes / 2;

    final ResourceManager   mManager;
    final TrackPool         mTrackPool;
    final short[]           mSilenceBuffer;

    SilenceWorker               mWorker;

    AudioTrack      mTrack;

    /**
     * Thread that writes the silence buffer to a borrowed track until a short write or an exit
     * request.
     */
    private class SilenceWorker implements Runnable {
        final AudioTrack                        mTrack;
        final Thread                            mThread;
        final TrackPool.Positions               mPositions;

        volatile boolean                        mExitRequest;

        public SilenceWorker(AudioTrack aTrack, TrackPool.Positions aPositions) {
            mTrack = aTrack;
            mPositions = aPositions;
            mThread = new Thread(this);
            mThread.start();
            aTrack.play();
        }

        public void exit(){
            mExitRequest = true;
            try {
                // Waits for run to return, so the loop no longer writes when the track is returned
                // below.
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A worker that stopped on a short write kept its track; a second return does nothing.
            mTrackPool.returnTrack(mTrack);
        }

        @Override
        public void run() {
            // Stops on a short write or an exit request. The track is returned here only on an exit
            // request; after a short write, exit returns it.
            while(!write() && !mExitRequest){
            }
            if (mExitRequest){
                /*
                    Request release
                 */
                mTrackPool.returnTrack(mTrack);
                mExitRequest = false;
            }
        }

        public boolean write() {
            int actualWritten = mTrack.write(mSilenceBuffer, 0, mSilenceBuffer.length);
            mPositions.written(actualWritten);
            // True when the track took less than the whole buffer, which ends the loop in run.
            return actualWritten < mSilenceBuffer.length;
        }
    }

    // Resource Manager Stuff
    @Override
    public void ResourceNotReady(AudioResource aResource) {
        // Stops and joins the worker and returns its track; a repeat call finds mWorker null and
        // does nothing.
        if (mWorker != null){
            mWorker.exit();
            mWorker = null;
        }
    }

    @Override
    public void ResourceReady(AudioResource aResource) {
        // One-element array used as an out-parameter: obtainTrack fills slot 0 with the track's
        // Positions.
        final TrackPool.Positions[]    positions = new TrackPool.Positions[]{null};
        AudioTrack track = mTrackPool.obtainTrack(positions);
        // Null when the pool's only track is not lendable, e.g. while it recovers; no worker
        // starts then.
        if (track != null){
            mWorker = new SilenceWorker(track, positions[0]);
        }
    }

    public SilenceTrack(ResourceManager aManager){
        TrackSpecification spec = new TrackSpecification(
                g_UsageType, g_ContentType, g_TrackMode, g_ChannelConfig, g_AudioFormat, g_SampleRateInHz, g_BufferSizeInBytes
        );
        mSilenceBuffer = new short[ g_BufferSizeInShorts ];
        Arrays.fill( mSilenceBuffer, (short)0 );

        mManager = aManager;
        // The pool pads its track with this same zero buffer during recovery.
        mTrackPool = new TrackPool(this, 1, spec, mSilenceBuffer);
        aManager.requestInsertion( mTrackPool );
    }

    /**
     * Only requests removal from the manager; this method does not itself stop a worker.
     */
    public void release(){
        mManager.requestRemoval( mTrackPool );

    }


}
