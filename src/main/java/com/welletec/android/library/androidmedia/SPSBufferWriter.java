/*
 * Feeds an audio source into a pooled AudioTrack on a worker thread, or, when mTrack is null,
 * moves the playback position by the clock through Simulation. start picks the path. On the track
 * path, write copies this writer into a swap frame, writes one block of mSilence.length samples
 * and advances. When the rest of the source fits in one block, write records mEndPosition and
 * starts a periodic task; that task polls the playback head and calls onReachingEnd, which calls
 * the callback. releaseTrack mutes the track and sets mRelease; the worker returns the track when
 * its loop ends, or releaseTrack returns it when no thread exists. Changes to mTrack, mSimulation
 * and mRelease happen under the lock on this.
 */
package com.welletec.android.library.androidmedia;

import android.media.AudioTrack;
import android.os.SystemClock;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.ResourceManager;

import java.util.concurrent.atomic.AtomicReference;

public class SPSBufferWriter extends SPSBufferFrame implements Runnable {
    public interface PlaybackCompleteCallback{
        void playbackComplete();
    }
    
    /**
     * Called from onReachingEnd once the end has played; a release that stopped the head before
     * the end does not call it.
     */
    final PlaybackCompleteCallback  mCallback;
    AudioTrack      mTrack;
    TrackPool       mTrackPool;

    volatile float  mVolume = 1f;
    volatile int    mSampleRateInHz;

    Simulation      mSimulation;
    TrackPool.Positions mPositions;
    Thread          mThread;

    /**
     * Track sample count at which the source ends, set by write and compared against the playback
     * head.
     */
    volatile int    mEndPosition;
    volatile boolean mEnded;

    /**
     * Playback head read by releaseTrack; doReleaseTrack aligns to it and onReachingEnd uses it to
     * decide on completion.
     */
    private int mReleasePositionInTrack;
    volatile boolean                        mRelease;
    /**
     * Snapshot of this writer taken at the start of the last write that finished outside a
     * release; write publishes its swap frame here and reuses the old one.
     */
    volatile AtomicReference<SPSBufferFrame> mFrame = new AtomicReference<>(new SPSBufferFrame());
    SPSBufferFrame                          mSwapFrame = new SPSBufferFrame();

    private ResourceManager.TaskReference   mEndMonitorRef;

    public SPSBufferWriter(PlaybackCompleteCallback aCallback, TrackPool aPool, int aSampleRateInHz, short[] aSilenceBuffer){
        mSampleRateInHz = aSampleRateInHz;
        mSilence = aSilenceBuffer;
        mTrackPool = aPool;
        mCallback = aCallback;
    }

    private void cancelEndMonitor(){
        if (mEndMonitorRef != null){
            mEndMonitorRef.cancel();
            mEndMonitorRef = null;
        }
    }

    private void doReleaseSimulation(){
        cancelEndMonitor();
        mSimulation.pause();
        mSimulation = null;
    }

    /**
     * Rewinds to the snapshot in mFrame, then advances by the gap to the head at release; e.g.
     * snapshot position 4096 and head 5000 advance 904, while a head at or behind the snapshot
     * changes nothing. Clearing mRelease lets a later releaseTrack act again.
     */
    private void doReleaseTrack(){
        mTrackPool.returnTrack(mTrack);
        mTrack = null;
        if (mFrame.get().mSource != null){
            copy(mFrame.get());
            int delta = mReleasePositionInTrack - mPositionInTrack;
            if (delta > 0){
                advance(delta);
            }
        }
        mPositions = null;
        mEndPosition = 0;
        mRelease = false;
    }

    private void onReachingEnd(){
        //  Only handle if not stopped by a release before the end
        boolean pleaseComplete = false;
        synchronized (this){
            if (mRelease){
                // The head had reached or passed the source's end before the release, so
                // completion is still reported.
                int delta = mReleasePositionInTrack - mEndPosition;
                if (delta >= 0){
                    pleaseComplete = true;
                }
            } else {
                pleaseComplete = true;
            }
        }
        if (pleaseComplete){
            mCallback.playbackComplete();
        }
    }

    /**
     * Writes one block from the current source and returns true when the track took fewer samples
     * than a block, which ends the writing loop.
     */
    private boolean write(){
        SPSBufferFrame frame = mSwapFrame;
        frame.copy(this);
        boolean endReached = false;

        int writeOffset = 0;

        // When the source is the silence buffer itself, writing starts at offset 0 and no end is
        // tracked.
        boolean isSilence = frame.mSource == frame.mSilence;

        if (!isSilence){
            int distToEnd = frame.distanceToEnd();
            writeOffset = frame.extendedPosition();
            // mWrite still holds the count before this block, so with 2048-sample blocks, mWrite
            // 8192 and 1500 samples left, the end lies at track position 9692.
            if (distToEnd <= frame.mSilence.length){
                mEndPosition = mPositions.mWrite + distToEnd;
                endReached = true;
            }
        }
        int actualWritten = mTrack.write(frame.mSource, writeOffset, frame.mSilence.length);
        // Skipped during a release so mFrame keeps the pre-release snapshot that doReleaseTrack
        // rewinds to, and no new end poll starts.
        if (!mRelease) {
            mSwapFrame = mFrame.getAndSet(mSwapFrame);
            if (endReached){

                mEndMonitorRef = FatApp.gAudioManager.createPeriodicTask( reference -> {
                    // Fires once the head passes mEndPosition; end() stops the poll and runs
                    // onReachingEnd.
                    if ((mTrack.getPlaybackHeadPosition() - mEndPosition) > 0){
                        reference.end( () -> onReachingEnd() );
                    }
                } );
            }
        }
        //  True when the track accepted less than a full block
        boolean stalled = actualWritten >= frame.mSilence.length ? false: true;
        // Only the accepted count is advanced and recorded, so after a short write the position
        // matches what the track holds.
        advance(actualWritten);

        mPositionInTrack = mPositions.written(actualWritten);

        return stalled;
    }

    private void writeUntilStalled(){
        // Empty body: each test performs one write, and mRelease is read after it, so a block in
        // progress always finishes first.
        while(!write() && !mRelease){
        }
    }


    /**
     * Stops output only; a running worker thread is not stopped here.
     */
    void pause(){
        synchronized (this){
            if (mSimulation != null){
                mSimulation.pause();
            } else if (mTrack != null){
                mTrack.pause();
            }
        }
    }

    /**
     * Ignored while a release is pending. With a simulation only the clock stops; with a track,
     * the track keeps playing muted at the stored rate until it is returned.
     */
    void releaseTrack(){
        synchronized (this){
            if (!mRelease){
                if (mSimulation != null){
                    doReleaseSimulation();
                } else {
                    //  Mute the track first
                    mTrack.setVolume(0f);
                    //  Move at normal speed
                    mTrack.setPlaybackRate(mSampleRateInHz);
                    // Read by doReleaseTrack and onReachingEnd once mRelease is set.
                    mReleasePositionInTrack = mTrack.getPlaybackHeadPosition();
                    mRelease = true;

                    //  If the thread is running, it releases the track when it finishes.
                    if (mThread == null){
                        //  Otherwise there is no worker thread, so release here
                        doReleaseTrack();
                    }
                }
            }
        }
    }

    /*
        Thread loop writes until the track stalls or a release is requested,
        then completes any pending release.
     */
    @Override
    public void run() {
        writeUntilStalled();

        // Runs with or without a release, so no end poll outlives the writing loop.
        cancelEndMonitor();

        //  One-off, after which we are done
        synchronized (this) {
            if (mRelease){
                doReleaseTrack();
            }
            // Cleared under the lock so a later releaseTrack returns the track itself and start
            // builds a new thread.
            mThread = null;
        }
    }

    public void setPlaybackRate(int aSampleRateInHz){
        // Stored before the lock, so the next start applies it even while a release is pending.
        mSampleRateInHz = aSampleRateInHz;
        synchronized (this){
            if (!mRelease){
                if (mSimulation != null){
                    mSimulation.setPlaybackRate(mSampleRateInHz);
                } else if (mTrack != null){
                    mTrack.setPlaybackRate(mSampleRateInHz);
                }
            }
        }
    }

    public void setVolume(float aVolume){
        mVolume = aVolume;
        synchronized (this) {
            if (mTrack != null && !mRelease){
                mTrack.setVolume(mVolume);
            }
        }
    }

    /**
     * Without a track, an existing or new Simulation moves the position by the clock; with a
     * track, playback starts and a new worker thread is built. Either is started after the lock is
     * left.
     */
    void start(){
        synchronized (this) {
            if (mTrack == null) {
                if (mSimulation == null) {
                    mSimulation = new Simulation();
                }
                mSimulation.setPlaybackRate(mSampleRateInHz);
            } else {
                mTrack.setVolume(mVolume);
                mTrack.setPlaybackRate(mSampleRateInHz);
                mTrack.play();
                mThread = new Thread(this);
            }
        }
        if (mSimulation != null){
            mSimulation.start();
        } else {
            mThread.start();
        }
    }

    /**
     * Clock-driven position used when there is no track: each update advances by rate times
     * elapsed time.
     */
    private class Simulation{
        long    mUpTime;
        boolean mRunning;
        int     mSampleRate;

        Simulation(){
            // Stored in the outer mEndMonitorRef, so doReleaseSimulation's cancelEndMonitor stops
            // this poll.
            mEndMonitorRef = FatApp.gAudioManager.createPeriodicTask( reference -> {
                if (update(true)){
                    reference.end(() -> onReachingEnd());
                }
            });
        }

        synchronized private boolean update(boolean aStopAtEnd){
            long currentTime = SystemClock.uptimeMillis();
            boolean endReached = false;

            if (mRunning){
                // 11025 Hz over 200 ms gives 2205 samples; the product is computed as a long
                // before dividing.
                int distToAdvance = (int)((mSampleRate * (currentTime - mUpTime)) / 1000);
                // The end is checked against the distance before advancing; pause and
                // setPlaybackRate pass false and only bring the position up to date.
                if (aStopAtEnd && distanceToEnd() <= distToAdvance){
                    endReached = true;
                }
                advance(distToAdvance);
            }
            // Refreshed even when stopped, so each call counts only the time since the previous
            // one.
            mUpTime = currentTime;

            return endReached;
        }

        synchronized public void pause() {
            update(false);
            mRunning = false;
        }

        synchronized public void setPlaybackRate(int aSampleRateInHz) {
            // Time elapsed so far is counted at the old rate before switching.
            update(false);
            mSampleRate = aSampleRateInHz;
        }

        synchronized public void start() {
            mUpTime = SystemClock.uptimeMillis();
            mRunning = true;
        }
    }

}
