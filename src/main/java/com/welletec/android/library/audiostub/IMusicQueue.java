package com.welletec.android.library.audiostub;

/**
 * One player that plays loaded tracks one after another, asking its listener which comes next.
 */
public interface IMusicQueue {

	/**
	 * Chooses the track to play after the current one.
	 */
	public interface QueueListener {
		public int chooseNext();
	}

	public int load(MusicDataProxy proxy);

	public void unload(int trackID);

	public void wait_for_load(int trackID);

	public int prepare(int trackID, QueueListener listener);

	public void play();

	public void pause();

	public void setVolume(float volume);

	public void releasePlayer();

}
