package com.welletec.android.library;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.MusicPoolInitialiser;

/**
 * Made by the engine to set up the music pool that MusicPlayer and MusicQueuePlayer share.
 */
public class MusicInterface {

	public static IMusicPool gMusicPool;

	/**
	 * @param args players, tracks.
	 */
	@Keep
	MusicInterface(int[] args)
	{
		gMusicPool = FatApp.gAudioManager.allocatePlayerPool(new MusicPoolInitialiser(args));
	}
}
