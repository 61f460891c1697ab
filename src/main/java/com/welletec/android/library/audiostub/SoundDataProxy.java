package com.welletec.android.library.audiostub;

import androidx.annotation.Keep;

/**
 * A decoded sound from the engine: 16-bit PCM, mChannels interleaved samples per frame.
 */
public class SoundDataProxy {

	public final String mName;
	public final short[] mSamples;
	public final int mChannels;
	public final int mNumFrames;
	public final int mRate;

	@Keep
	public SoundDataProxy(String name, short[] samples, int channels, int rate) {
		mName = name;
		mSamples = samples;
		mChannels = channels;
		mNumFrames = samples.length / channels;
		mRate = rate;
	}

	/**
	 * The sound mixed down to mono, after lead zero samples and followed by tail zero samples.
	 */
	public short[] createBufferMono(int lead, int tail) {
		short[] buffer = new short[lead + mNumFrames + tail];
		for (int frame = 0; frame < mNumFrames; ++frame) {
			int sum = 0;
			for (int channel = 0; channel < mChannels; ++channel) {
				sum += mSamples[frame * mChannels + channel];
			}
			buffer[lead + frame] = (short) (sum / mChannels);
		}
		return buffer;
	}

}
