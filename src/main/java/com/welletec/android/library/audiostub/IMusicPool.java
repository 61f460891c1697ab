package com.welletec.android.library.audiostub;

/**
 * A pool of music players. Tracks are loaded into track IDs; a prepared track gives a playback ID
 * (0 on failure) that the other calls take.
 */
public interface IMusicPool {

	/**
	 * Told when a playback reaches its end.
	 */
	public interface MusicListener {
		public void playbackComplete(int playbackID);
	}

	public String getSchemeName();

	public int load(MusicDataProxy proxy);

	public void unload(int trackID);

	public void wait_for_load(int trackID);

	public int prepare(int trackID, MusicListener listener);

	public void wait_for_prepare(int playbackID);

	public void play(int playbackID, float volume, boolean looping);

	public void pause(int playbackID);

	public void resume(int playbackID);

	public void stop(int playbackID);

	public void seekTo(int playbackID, int milliseconds);

	public int getCurrentPosition(int playbackID);

	public void setVolume(int playbackID, float volume);

	public void setLooping(int playbackID, boolean looping);

	public void release(int playbackID);

	public IMusicQueue queueInterface();

	public void release();

}
