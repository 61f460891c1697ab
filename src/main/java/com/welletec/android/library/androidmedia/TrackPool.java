/*
 * Pools AudioTracks built from one TrackSpecification, each held in a TrackHolder whose atomic
 * state controls lending. A holder is 32 after grab or recovery, 48 once obtainTrack claims it, 64
 * once returnTrack starts recovery, and 0 after drop or a failed grab. Recovery mutes the track
 * and pads silence up to the next buffer boundary. It then stops the track and polls until the
 * head reads zero three times before setting the state back to 32. Positions tracks each track's
 * write count, so its users and recovery know the boundary.
 */
package com.welletec.android.library.androidmedia;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.welletec.android.library.audiostub.MonitoredResource;
import com.welletec.android.library.audiostub.ResourceHolder;
import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.ResourceUser;

public class TrackPool extends MonitoredResource {
    private final short[]               mSilenceBuffer;
    private final TrackSpecification    mSpec;

    /**
     * Per-track write counters: mWrite is the total samples written, mBoundary the next multiple
     * of mBufferLength at or above it.
     */
    public static class Positions{
        int mBoundary;
        int mWrite;
        final int   mBufferLength;

        Positions(int aLength){
            mBoundary = 0;
            mWrite = 0;

            mBufferLength = aLength;
        }

        /**
         * Steps the boundary one buffer at a time; with length 2048, writing 3000 from zero moves
         * it to 4096. Returns the new total.
         */
        int written(int aLength){
            mWrite += aLength;
            int delta = mWrite - mBoundary;
            while (delta > 0){
                mBoundary += mBufferLength;
                delta = mWrite - mBoundary;
            }
            return mWrite;
        }
    }

    private class TrackHolder extends ResourceHolder {

        Positions       mPositions;

        public TrackHolder(){
            super();
        }

        /**
         * Releases the track and sets state 0, from which obtainTrack never lends.
         */
        @Override
        public boolean drop() {
            mTrack.release();
            mTrack = null;
            mPositions = null;
            mState.set(0);
            return true;
        }

        @Override
        public boolean grab() {
            try {
                // Usage, rate, channel mask, encoding and buffer size come from mSpec; content
                // type and transfer mode are fixed here.
                mTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(mSpec.mUsageType)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setSampleRate(mSpec.mSampleRateInHz)
                                .setChannelMask(mSpec.mChannelConfig)
                                .setEncoding(mSpec.mAudioFormat)
                                .build())
                        .setBufferSizeInBytes(mSpec.mBufferSizeInBytes)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();

                // A track that builds but is not initialised is released and counts as a failed
                // grab.
                if (mTrack != null && mTrack.getState() != AudioTrack.STATE_INITIALIZED){
                    mTrack.release();
                    mTrack = null;
                }
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            if (mTrack != null){
                // Buffer length in 16-bit samples, half the byte size.
                mPositions = new Positions(mSpec.mBufferSizeInBytes / 2);
                mState.set( 32 );
                return true;
            } else {
                mState.set( 0 );
                return false;
            }
        }

        public AudioTrack mTrack;


        /**
         * Runs after returnTrack's 48 to 64 change; while the state is 64 the holder cannot be
         * lent.
         */
        public void startRecovery(){
            mTrack.setVolume(0f);
            //  Restore quickly
            mTrack.setPlaybackRate(22050);

            if (mTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                mTrack.play();
            }

            //  Silence still needed to fill up to the buffer boundary
            int windowPosition = mPositions.mBoundary - mPositions.mWrite;

            int writeCount = 0;
            // Pads in chunks of at most one silence buffer; with boundary 4096, write count 3000
            // and a 2048 buffer, one write of 1096 reaches the boundary.
            while (windowPosition > 0){
                //  Write a packet
                writeCount = Math.min(windowPosition, mSilenceBuffer.length);
                mTrack.write(mSilenceBuffer, 0, writeCount);
                //  Then we know where we are
                mPositions.written(writeCount);
                windowPosition -= writeCount;
            }

            mTrack.stop();

            //  Make the track available again once the playback head has read zero three times.
            mManager.createPeriodicTask(new ResourceManager.TaskRunnable() {
                // Counts zero readings; non-zero readings do not reset it, so the three need not
                // be consecutive.
                int         mZeroCount;
                @Override
                public void run(ResourceManager.TaskReference aTask) {
                    if (mTrack.getPlaybackHeadPosition() == 0){
                        ++mZeroCount;
                        if (mZeroCount == 3){
                            // Counters are reset only once the head is back at zero, and before
                            // the track is lent again, so the next user starts from a fresh count.
                            mPositions.mBoundary = mPositions.mWrite = 0;
                            mState.set( 32 );
                            aTask.end(null);
                        }
                    }
                }
            });
        }

    }

    public TrackPool(ResourceUser aUser, int aCount, TrackSpecification anSpec, short[] aSilence){
        super(aUser, aCount);
        for( int i = 0; i < aCount; ++i){
            // obtainTrack and returnTrack cast these holders back to TrackHolder.
            mMonitor.mHolders[i] = new TrackHolder();
        }
        mSpec = anSpec;
        mSilenceBuffer = aSilence;
    }

    public AudioTrack obtainTrack(Positions[] aPositions){
        for (ResourceHolder holder: mMonitor.mHolders) {
            TrackHolder trackHolder = (TrackHolder) holder;
            // The compare-and-set lets only one caller claim a holder; the first lendable holder
            // wins.
            if (trackHolder.mState.compareAndSet( 32, 48)){
                aPositions[0] = trackHolder.mPositions;
                return trackHolder.mTrack;
            }
        }
        return null;
    }

    public void returnTrack(AudioTrack aTrack){
        for (ResourceHolder holder: mMonitor.mHolders) {
            TrackHolder trackHolder = (TrackHolder) holder;
            if (trackHolder.mTrack == aTrack){
                // Only a lent holder moves on, so repeated returns of the same track find 64 or 32
                // and are ignored.
                if (trackHolder.mState.compareAndSet( 48, 64)){
                    trackHolder.startRecovery();
                }
            }
        }
    }

}
