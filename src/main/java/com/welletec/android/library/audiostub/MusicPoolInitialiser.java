package com.welletec.android.library.audiostub;

/**
 * Sizes of a music pool, from the engine's int[]: players, tracks.
 */
public class MusicPoolInitialiser {

	public static class Limits {
		public final int mPlayerArrayCapacity;
		public final int mTrackArrayCapacity;

		Limits(int players, int tracks) {
			mPlayerArrayCapacity = players;
			mTrackArrayCapacity = tracks;
		}
	}

	public final Limits mLimits;

	public MusicPoolInitialiser(int[] args) {
		mLimits = new Limits(args[0], args[1]);
	}

}
