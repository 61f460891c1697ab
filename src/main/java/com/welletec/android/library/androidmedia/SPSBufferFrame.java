package com.welletec.android.library.androidmedia;

/**
 * A place in a sound buffer made by SoundDataProxy.createBufferMono, which has one silence buffer's
 * length of room before and after the samples. A looping sound wraps round; any other turns to the
 * silence buffer once its end is passed.
 */
public class SPSBufferFrame {
    short[]     mSource;
    short[]     mSilence;
    boolean     mLooping;
    int         mPositionInSound;
    int         mPositionInTrack;

    void copy(SPSBufferFrame aFrame){
        mSource = aFrame.mSource;
        mSilence = aFrame.mSilence;
        mLooping = aFrame.mLooping;
        mPositionInSound = aFrame.mPositionInSound;
        mPositionInTrack = aFrame.mPositionInTrack;
    }

    private int soundLength(){
        return mSource.length - 2 * mSilence.length;
    }

    void advance(int aCount){
        if (mSource == mSilence){
            return;
        }
        mPositionInSound += aCount;
        int length = soundLength();
        if (mPositionInSound >= length){
            if (mLooping && length > 0){
                mPositionInSound %= length;
            } else {
                mSource = mSilence;
                mPositionInSound = 0;
            }
        }
    }

    /**
     * Samples left before the end; 0 once turned to silence, and never reached while looping.
     */
    int distanceToEnd(){
        if (mSource == mSilence){
            return 0;
        }
        if (mLooping){
            return Integer.MAX_VALUE;
        }
        return soundLength() - mPositionInSound;
    }

    /**
     * The index in mSource of the current sample.
     */
    int extendedPosition(){
        return mSilence.length + mPositionInSound;
    }
}
