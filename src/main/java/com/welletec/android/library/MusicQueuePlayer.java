/*
 * Plays a list of music files as successive stages, one pool playback at a time, with the next
 * stage already prepared. prepare loads every path, makes the chosen stage the current looping
 * playback and, when a later stage exists, prepares it as the next one and turns looping off on
 * the current one. Each completion callback releases the finished playback, swaps the next one in
 * and repeats, so playback moves up one stage per completion and loops forever on the last. Each
 * reset installs a fresh Listener with a new serial number, so callbacks from earlier listeners
 * are ignored.
 */
package com.welletec.android.library;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.MusicDataProxy;

public class MusicQueuePlayer {
	
	public MusicQueuePlayer() {
	}
		
	
	@Keep
	public synchronized void release() {
		// reset also replaces the listener, so completions from the playbacks it releases are
		// dropped.
		reset();
	}
	
	@Keep
	public void selectStage(int stage) {
		
	}

	@Keep
	public void setStageCap(int stage) {
		
	}

	@Keep
	public synchronized void setVolume(float volume) {

		mVolume = volume;
		// Only the current playback changes now; the next one gets mVolume when swapAndPlay makes
		// it current.
		mPool.setVolume(mCurrentPlaybackID,mVolume);
	}


	class Listener implements IMusicPool.MusicListener {

		@Override
		public void playbackComplete(int id) 
		{
			synchronized(MusicQueuePlayer.this)
			{
				// Ignore callbacks from listeners replaced by a later reset
				if(mSRN!=mListenerSRN) return;
				// A completion for any ID other than the current one, such as one already swapped
				// out, is ignored.
				if(id!=mCurrentPlaybackID) 
				{
					return;
				}

				mPool.release(id);
				swapAndPlay();

				// The stage just swapped in loops unless a later stage exists, in which case it
				// plays once and its completion advances again.
				if(chooseNextTrack()) {
					prepareNextTrack();
					mPool.setLooping(mCurrentPlaybackID,false);
				}
			}
		}

		Listener() {
			mListenerSRN = mListenerSRN + 1;
			mSRN = mListenerSRN;
		}
		
		int mSRN;
	}
	
	private void reset() {
		
		mListener = new Listener();
		
		// An ID of 0 means no playback, so only positive IDs are released.
		if(mCurrentPlaybackID>0) {
			mPool.release(mCurrentPlaybackID);
		}

		if(mNextPlaybackID>0) {
			mPool.release(mNextPlaybackID);
		}
		if (mMusicIDs != null) {
			for(int musicID:mMusicIDs) {
				mPool.unload(musicID);
			}
		}
		
		mMusicIDs = null;
		
		// Because state is STOPPED after prepare, swapAndPlay does not resume the first stage;
		// play() starts it.
		mState = STOPPED;
		mCurrentPlaybackID = 0;
		mNextPlaybackID = 0;
	}

	@Keep
	public synchronized void play() {
		if(mState!=PLAYING) {
			mPool.resume(mCurrentPlaybackID);
			mState=PLAYING;
		}
	}

	@Keep
	public synchronized void pause() {
		if(mState!=PAUSED) {
			mPool.pause(mCurrentPlaybackID);
			mState = PAUSED;
		}
	}

	/**
	 * 
	 * @param paths - one file per stage. Can be as few as 1.
	 * @param volume - playback volume
	 * @param stage - stage to start from; out of range selects the last one
	 */
	@Keep
	public synchronized void prepare(String[] paths,float volume,int stage)
	{
		reset();
		mVolume = volume;
		mStageCap = -1;
		mChosenStage = -1;
		if(paths.length>0) {

			mStageCap = paths.length - 1;
			mChosenStage = stage;
			// With 3 paths, mStageCap is 2, so stage 5 or -1 becomes 2.
			if(mChosenStage>mStageCap || mChosenStage<0) {
				mChosenStage = mStageCap;
			}
			////// Load all files //////
			mMusicIDs = new int[paths.length];
			for(int i=0;i<paths.length;i++) {
				mMusicIDs[i] = mPool.load(new MusicDataProxy(paths[i]));
			}
			
			// With 3 paths and stage 0: stage 0 is prepared and swapped in as a looping current,
			// chooseNextTrack moves to 1, stage 1 is prepared as next, and stage 0 stops looping
			// so that it finishes once.
			prepareNextTrack();
			swapAndPlay();
			if(chooseNextTrack()) {
				prepareNextTrack();
				mPool.setLooping(mCurrentPlaybackID,false);
			}
		}
	}
	
	protected void prepareNextTrack() {
		mNextPlaybackID = mPool.prepare(mMusicIDs[mChosenStage],mListener);
	}
	
	protected void swapAndPlay() {
		mCurrentPlaybackID=mNextPlaybackID;
		mNextPlaybackID = 0;
		if(mCurrentPlaybackID!=0) {
			mPool.setVolume(mCurrentPlaybackID,mVolume);
			mPool.setLooping(mCurrentPlaybackID,true);
			if(mState == PLAYING) {
				mPool.resume(mCurrentPlaybackID);
			}
		}
	}
	/**
	 * @return true if a further stage was chosen
	 */
	protected boolean chooseNextTrack()
	{
		// With mStageCap 2: stage 1 moves to 2 and returns true, while stage 2 stays and returns
		// false.
		if(mChosenStage+1<=mStageCap)
		{
			mChosenStage = mChosenStage+1;
			return true;
		}
		return false;
	}

	protected int[] mMusicIDs;
	protected int mCurrentPlaybackID;
	protected int mNextPlaybackID;
	protected float mVolume;
	int mChosenStage;
	int mStageCap;
	/**
	 * Every player shares the one pool held in MusicInterface.gMusicPool.
	 */
	private final IMusicPool mPool = MusicInterface.gMusicPool;
	
	
	private Listener mListener;
	private int mListenerSRN;
	
	static final int STOPPED = 0;
	static final int PLAYING = 1;
	static final int PAUSED = 2;
	int mState;


}
