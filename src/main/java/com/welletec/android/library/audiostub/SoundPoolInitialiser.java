package com.welletec.android.library.audiostub;

/**
 * Sizes and format of a sound pool, from the engine's int[]: players, buffers, sounds, sample rate.
 */
public class SoundPoolInitialiser {

	public static class Limits {
		public final int mPlayerArrayCapacity;
		public final int mBufferArrayCapacity;
		public final int mSoundArrayCapacity;

		Limits(int players, int buffers, int sounds) {
			mPlayerArrayCapacity = players;
			mBufferArrayCapacity = buffers;
			mSoundArrayCapacity = sounds;
		}
	}

	public static class Format {
		public final int mSampleRateInHz;

		Format(int sampleRateInHz) {
			mSampleRateInHz = sampleRateInHz;
		}
	}

	public final Limits mLimits;
	public final Format mFormat;

	public SoundPoolInitialiser(int[] args) {
		mLimits = new Limits(args[0], args[1], args[2]);
		mFormat = new Format(args[3]);
	}

}
