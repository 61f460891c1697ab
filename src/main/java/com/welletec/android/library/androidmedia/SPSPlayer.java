package com.welletec.android.library.androidmedia;

import android.media.AudioTrack;

/**
 * One playback slot of SoundPoolSubstitute, driving an SPSBufferWriter. While the pool is ready the
 * writer plays into a pooled track; otherwise it simulates playback, so the sound still moves on and
 * ends. m_State is STATE_FREE (0) while the slot is unused, and the slot frees itself when its sound
 * ends.
 */
public class SPSPlayer {
    static final int STATE_FREE = 0, STATE_ASSIGNED = 1, STATE_STARTED = 2;

    volatile int    m_State = STATE_FREE;

    boolean         mOutput;        // Pool ready
    boolean         mPlay;          // Playback requested
    boolean         mRunning;       // Writer holds a track or a simulation
    boolean         mLooping;
    int             mSerial;
    String          mName;
    TrackPool       mTrackPool;
    SPSBufferWriter mWriter;

    /**
     * m_State is set before the lock because obtainUnusedPlayer reads it without one.
     */
    void claim(TrackPool aPool, int aSampleRateInHz, short[] aSilenceBuffer){
        m_State = STATE_ASSIGNED;
        synchronized (this){
            // Completions from the writers of earlier claims carry an old serial and are ignored.
            final int serial = ++mSerial;
            mTrackPool = aPool;
            mWriter = new SPSBufferWriter(() -> onPlaybackComplete(serial), aPool, aSampleRateInHz, aSilenceBuffer);
            mPlay = false;
            mRunning = false;
        }
    }

    void play(short[] aBuffer, String aName, TrackPool aPool, float aVolume, int aSampleRateInHz, boolean aLoop){
        synchronized (this){
            mName = aName;
            mTrackPool = aPool;
            mWriter.mSource = aBuffer;
            mWriter.mPositionInSound = 0;
            mLooping = aLoop;
            mWriter.setVolume(aVolume);
            mWriter.setPlaybackRate(aSampleRateInHz);
            m_State = STATE_STARTED;
            mPlay = true;
            engage();
        }
    }

    private void onPlaybackComplete(int aSerial){
        synchronized (this){
            if (aSerial == mSerial){
                release();
            }
        }
    }

    /**
     * Gives the writer a track from the pool when output is available, and starts it; without a
     * track it simulates.
     */
    private void engage(){
        if (mOutput){
            final TrackPool.Positions[] positions = new TrackPool.Positions[]{null};
            AudioTrack track = mTrackPool.obtainTrack(positions);
            synchronized (mWriter){
                mWriter.mTrack = track;
                mWriter.mPositions = positions[0];
            }
        }
        // Set again because a release rewinds the writer to a snapshot, looping flag included.
        mWriter.mLooping = mLooping;
        startWriter();
        mRunning = true;
    }

    private void disengage(){
        if (mRunning){
            mRunning = false;
            mWriter.releaseTrack();
        }
    }

    /**
     * Waits for a writer thread still finishing a pause or a release before starting again.
     */
    private void startWriter(){
        Thread thread;
        synchronized (mWriter){
            thread = mWriter.mThread;
        }
        if (thread != null){
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mWriter.start();
    }

    /**
     * Moves a running writer between a track and the simulation after output came or went.
     */
    private void restartOutput(){
        if (mRunning){
            disengage();
            if (mPlay){
                engage();
            }
        }
    }

    void pauseOutput(){
        synchronized (this){
            mOutput = false;
            restartOutput();
        }
    }

    void resumeOutput(TrackPool aPool){
        synchronized (this){
            mOutput = true;
            mTrackPool = aPool;
            restartOutput();
        }
    }

    public void pausePlayer(){
        synchronized (this){
            if (mPlay){
                mPlay = false;
                if (mRunning){
                    mWriter.pause();
                }
            }
        }
    }

    public void resumePlayer(){
        synchronized (this){
            if (!mPlay && m_State == STATE_STARTED){
                mPlay = true;
                if (mRunning){
                    startWriter();
                } else {
                    engage();
                }
            }
        }
    }

    public void release(){
        synchronized (this){
            if (m_State == STATE_FREE){
                return;
            }
            disengage();
            mPlay = false;
            m_State = STATE_FREE;
        }
    }

    public void setLooping(boolean aLoop){
        synchronized (this){
            mLooping = aLoop;
            mWriter.mLooping = aLoop;
        }
    }

    public void setPlaybackRate(int aSampleRateInHz){
        mWriter.setPlaybackRate(aSampleRateInHz);
    }

    public void setVolume(float aVolume){
        mWriter.setVolume(aVolume);
    }

    public void stop(){
        release();
    }
}
