package com.welletec.android.library.audiostub;

/**
 * A pool of sound players. Sounds are loaded into sound IDs; play gives a stream ID that the other
 * calls take.
 */
public interface ISoundPool {

	public int load(SoundDataProxy proxy);

	public void unload(int soundID);

	public void wait_for_load(int soundID);

	public int play(int soundID, float volume, float rate, boolean loop);

	public void stop(int streamID);

	public void pause(int streamID);

	public void resume(int streamID);

	public boolean hasStopped(int streamID);

	public void setVolume(int streamID, float volume);

	public void setPlaybackRate(int streamID, float rate);

	public void setLooping(int streamID, boolean loop);

	public void release();

}
