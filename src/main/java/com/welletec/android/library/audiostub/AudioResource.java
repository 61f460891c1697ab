package com.welletec.android.library.audiostub;

/**
 * A resource kept by the ResourceManager, which calls these on the main thread as it is inserted,
 * paused and resumed, removed and finally released.
 */
public abstract class AudioResource {

	public abstract void onActivityPause();

	public abstract void onActivityResume();

	public abstract void onAudioPause();

	public abstract void onAudioResume();

	public abstract void onInsertion();

	public abstract void onRelease();

	public abstract void onRemoval();

}
