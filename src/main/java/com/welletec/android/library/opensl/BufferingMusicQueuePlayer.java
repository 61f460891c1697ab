/*
 * Wraps a music queue taken from the global music pool, used only when that pool is an OpenSL
 * pool. prepare loads every file into the queue, keeps the returned IDs and starts the queue at a
 * chosen stage with a fresh Listener. Each time the queue asks for the next track, the listener
 * moves the chosen stage up by one until it reaches the last index. reset releases the player,
 * unloads every loaded ID and swaps in a new listener, so a listener from an earlier prepare stops
 * advancing the stage.
 */
package com.welletec.android.library.opensl;

import androidx.annotation.Keep;

import com.welletec.android.library.MusicInterface;
import com.welletec.android.library.audiostub.IMusicQueue;
import com.welletec.android.library.audiostub.MusicDataProxy;

public class BufferingMusicQueuePlayer {
    static final int STOPPED = 0;
    static final int PLAYING = 1;
    static final int PAUSED = 2;
    protected int[] mMusicIDs;
    int mStageCap;
    int mChosenStage;
    int mState;
    protected float mVolume;
    private Listener mListener;
    /**
     * Serial of the newest Listener: each Listener constructor increments it, so only the latest
     * listener's mSRN matches.
     */
    private int mListenerSRN;
    private IMusicQueue mQueue;

    public BufferingMusicQueuePlayer() {
        if (MusicInterface.gMusicPool instanceof OpenSLMusicPool) {
            mQueue = MusicInterface.gMusicPool.queueInterface();
        }
    }

    private void reset() {
        // The new listener is built first, bumping mListenerSRN, so any listener the queue still
        // holds stops moving mChosenStage.
        mListener = new Listener();
        mQueue.releasePlayer();

        if (mMusicIDs != null) {
            for (int trackID: mMusicIDs) {
                mQueue.unload(trackID);
            }
        }

        mMusicIDs = null;
        mState = STOPPED;
    }

    @Keep
    public synchronized void pause() {
        // The state guard skips repeated queue calls; a STOPPED player also moves straight to
        // PAUSED here.
        if (mState != PAUSED) {
            mQueue.pause();
            mState = PAUSED;
        }
    }

    @Keep
    public synchronized void play() {
        if (mState != PLAYING) {
            mQueue.play();
            mState = PLAYING;
        }
    }

    @Keep
    public synchronized void prepare(String[] filenames, float volume, int startStage) {
        reset();

        mVolume = volume;

        // -1 marks "no tracks"; with an empty filename array both stay -1 and the queue is neither
        // loaded nor prepared.
        mStageCap = -1;
        mChosenStage = -1;

        if (filenames.length > 0) {
            mStageCap = filenames.length - 1;
            mChosenStage = startStage;
            // An out-of-range start clamps to the last track, e.g. 3 files with startStage 5 or -1
            // gives cap 2 and chosen stage 2.
            if ((mChosenStage > mStageCap) || (mChosenStage < 0)) {
                mChosenStage = mStageCap;
            }

            mMusicIDs = new int[filenames.length];
            int filenameIndex;
            for (filenameIndex = 0; filenameIndex < filenames.length; ++filenameIndex) {
                MusicDataProxy proxy = new MusicDataProxy(filenames[filenameIndex]);
                // IDs are stored at the filename's index, so a stage number is also an index into
                // filenames.
                mMusicIDs[filenameIndex] = mQueue.load(proxy);
            }

            // The queue is prepared only after every file is loaded, and the volume is applied
            // once it is prepared.
            mQueue.prepare(mChosenStage, mListener);
            mQueue.setVolume(mVolume);
        }
    }

    @Keep
    public synchronized void release() {
        reset();
    }

    @Keep
    public void selectStage(int index) {
    }

    @Keep
    public void setStageCap(int index) {
    }

    @Keep
    public synchronized void setVolume(float volume) {
        mVolume = volume;
        mQueue.setVolume(mVolume);
    }


    class Listener implements IMusicQueue.QueueListener {
        int mSRN;

        Listener() {
            mSRN = ++mListenerSRN;
        }

        @Override
        public int chooseNext() {
            // A listener replaced by a later reset no longer advances the stage.
            if (mSRN != mListenerSRN) {
                return 0;
            }
            // Stops at the cap: with cap 2, stage 1 becomes 2, and stage 2 stays 2, so the last
            // track keeps being chosen.
            if (mChosenStage + 1 <= mStageCap) {
                mChosenStage += 1;
            }
            return mChosenStage;
        }
    }
}
