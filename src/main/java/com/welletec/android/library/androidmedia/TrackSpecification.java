/*
 * Holds, as final fields set once in the constructor, the AudioTrack settings given to a
 * TrackPool: usage, content type, transfer mode, channel mask, encoding, sample rate and buffer
 * size in bytes.
 */
package com.welletec.android.library.androidmedia;

public class TrackSpecification {
    public final int mUsageType;
    public final int mContentType;
    public final int mTrackMode;
    public final int mChannelConfig;
    public final int mAudioFormat;
    public final int mSampleRateInHz;
    public final int mBufferSizeInBytes;

    public TrackSpecification(int anUsage, int aContentType, int aTrackMode, int aChannelConfig, int anAudioFormat, int aSampleRateInHz, int aBufferSizeInBytes){
        mUsageType = anUsage;
        mContentType = aContentType;
        mTrackMode = aTrackMode;
        mChannelConfig = aChannelConfig;
        mAudioFormat = anAudioFormat;
        mSampleRateInHz = aSampleRateInHz;
        mBufferSizeInBytes = aBufferSizeInBytes;
    }
}
