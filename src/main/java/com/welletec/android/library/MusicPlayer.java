/*
 * Plays one music item through the shared music pool, which hands out playback instances
 * identified by positive IDs. The constructor loads the file and prepares a first instance. Stop
 * and completion release the instance, and the next play prepares a new one and applies the stored
 * volume, looping and position to it. Every prepare creates a Listener with a new serial number,
 * and a completion counts only when it comes from the newest listener for the current playback ID.
 * It then resets the state and notifies native code. All state changes run under mStateLock.
 */
package com.welletec.android.library;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.MusicDataProxy;

/**
 * Music playback through the shared music pool. Volume, looping,
 * position and play state are kept here so they can be applied
 * whenever a new playback instance is prepared.
 */
public class MusicPlayer
{
	class Listener implements IMusicPool.MusicListener
	{
		Listener()
		{
			// Each new listener takes the next serial number, so every listener created earlier
			// becomes stale.
			mSNR = ++MusicPlayer.this.mListenerSNR;
		}

		@Override
		public void playbackComplete( int playbackID )
		{
			// Ignore completions from stale listeners or playback instances
			synchronized( MusicPlayer.this.mStateLock )
			{
				// The serial number check filters out stale listeners, and the playback ID check
				// filters out instances already released by stop or replaced.
				if( mSNR == MusicPlayer.this.mListenerSNR )
				{
					if( playbackID == MusicPlayer.this.mPlaybackID )
					{
						MusicPlayer.this.mPlaybackID = 0;
						MusicPlayer.getMusicState( MusicPlayer.this ).mState = MusicState.STOPPED;
						MusicPlayer.getMusicState( MusicPlayer.this ).mPosition = 0;
						MusicPlayer.getPool( MusicPlayer.this ).release( playbackID );
						dispatchPlaybackComplete( MusicPlayer.this, MusicPlayer.getNativeIdentity( MusicPlayer.this ) );
					}
				}
			}
		}

		int mSNR;
	}
	
	/**
	 * Settings kept outside any playback instance; the position is in milliseconds.
	 */
	static class MusicState
	{
		static final int STOPPED = 0;
		static final int PLAYING = 1;
		static final int PAUSED = 2;

		int		mState = STOPPED;
		private float	mVolume = 1.0f;
		private boolean	mLoops = false;;
		int		mPosition = 0;

		static boolean getLoops( MusicState musicState )
		{
			return musicState.mLoops;
		}

		static float getVolume( MusicState musicState )
		{
			return musicState.mVolume;
		}

		static void setLoops( MusicState musicState, boolean loops )
		{
			musicState.mLoops = loops;
		}

		static void setVolume( MusicState musicState, float volume )
		{
			musicState.mVolume = volume;
		}
	}

	static final int				PLAYERSTATE_RESET = 0;

	static final int				PLAYERSTATE_PREPARED = 1;
	/**
	 * Passed back to native code in onPlaybackComplete so it can match the event to its own
	 * object.
	 */
	private final long				mNativeIdentity;
	private final Object			mStateLock = new Object();
	private MusicState				mMusicState = new MusicState();
	protected int					mPlayerState;
	/**
	 * -1 means nothing is loaded; valid music IDs are zero or greater, while playback IDs are
	 * valid only when positive and 0 means none.
	 */
	private int						mMusicID = -1;
	private int						mPlaybackID;
	private int						mListenerSNR;

	/**
	 * Taken from the global pool once, when the player is constructed.
	 */
	private final IMusicPool		mPool = MusicInterface.gMusicPool;
    
	@Keep
	public MusicPlayer( String filePath, long nativeIdentity )
	{
		mNativeIdentity = nativeIdentity;
		synchronized( mStateLock )
		{
			mMusicID = mPool.load( new MusicDataProxy( filePath ) );
			// The first play finds this instance in place and only resumes it.
			prepare();
		}
	}

	static int getListenerSNR( MusicPlayer musicPlayer )
	{
		return musicPlayer.mListenerSNR;
	}

	static MusicState getMusicState( MusicPlayer musicPlayer )
	{
		return musicPlayer.mMusicState;
	}

	static long getNativeIdentity( MusicPlayer musicPlayer )
	{
		return musicPlayer.mNativeIdentity;
	}

	static int getPlaybackID( MusicPlayer musicPlayer )
	{
		return musicPlayer.mPlaybackID;
	}

	static IMusicPool getPool( MusicPlayer musicPlayer )
	{
		return musicPlayer.mPool;
	}

	static void setListenerSNR( MusicPlayer musicPlayer, int snr )
	{
		musicPlayer.mListenerSNR = snr;
	}

	static void setPlaybackID( MusicPlayer musicPlayer, int playbackID )
	{
		musicPlayer.mPlaybackID = playbackID;
	}

	static void dispatchPlaybackComplete( MusicPlayer musicPlayer, long nativeIdentity )
	{
		musicPlayer.onPlaybackComplete( nativeIdentity );
	}

	private native void onPlaybackComplete( long nativeIdentity );
	
	@Keep
	public double getTime()
	{
		synchronized( mStateLock )
		{
			int playbackID = mPlaybackID;
			// With an instance, the stored position is refreshed from the pool; without one, the
			// last stored value is returned. Milliseconds become seconds, for example 2500 becomes
			// 2.5.
			if( playbackID > 0 ) {
				mMusicState.mPosition = mPool.getCurrentPosition( playbackID );
			}
			return mMusicState.mPosition / 1000.0f;
		}
	}

	@Keep
	public synchronized void pause()
	{
		synchronized( mStateLock )
		{
			// The pool is paused only while playing, but the state becomes PAUSED in every case.
			if( mMusicState.mState == MusicState.PLAYING )
			{
				int playbackID = mPlaybackID;
				if( playbackID > 0 )
				{
					mPool.pause( playbackID );
				}
			}
			mMusicState.mState = MusicState.PAUSED;
		}
	}

	@Keep
	public void play()
	{
		synchronized( mStateLock )
		{
			// Calling play while already playing changes nothing.
			if( mMusicState.mState != MusicState.PLAYING )
			{
				// After stop or completion there is no instance. A new one is prepared and the
				// stored volume, looping and position are applied to it.
				if( mPlaybackID == 0 )
				{
					int playbackID = mPool.prepare( mMusicID, new Listener() );
					mPlaybackID = playbackID;
					if( playbackID > 0 )
					{
						mPool.setVolume( playbackID, MusicState.getVolume( mMusicState ) );
						mPool.setLooping( mPlaybackID, MusicState.getLoops( mMusicState ) );
						mPool.seekTo( playbackID, mMusicState.mPosition );
					}
				}
				// If prepare failed, no instance exists and nothing is resumed, yet the state is
				// still set to PLAYING.
				int playbackID = mPlaybackID;
				if( playbackID > 0 )
				{
					mPool.resume( playbackID );
				}
			}
			mMusicState.mState = MusicState.PLAYING;
		}
	}
	
	/**
	 * Callers hold mStateLock. mPlayerState becomes PREPARED only when the pool returns a positive
	 * playback ID.
	 */
	protected void prepare()
	{
		if( mMusicID >= 0 )
		{
			mPlaybackID = mPool.prepare( mMusicID, new Listener() );
			if( mPlaybackID > 0 )
			{
				mPlayerState = PLAYERSTATE_PREPARED;
			}
		}
	}

	@Keep
	public void release()
	{
		synchronized( mStateLock )
		{
			reset();
		}
	}
	
	/**
	 * Releases the instance before unloading the music, which is unloaded even when no instance
	 * could be prepared. The music state is always replaced, so volume and looping fall back to 1.0
	 * and off.
	 */
	protected void reset()
	{
		// The teardown runs only while prepared or while music is still loaded, so a second reset
		// skips it; the stored position and play state are reset along with volume and looping.
		if( mPlayerState != PLAYERSTATE_RESET || mMusicID >= 0 )
		{
			if( mPlaybackID > 0 )
			{
				mPool.release( mPlaybackID );
				mPlaybackID = 0;
			}
			if( mMusicID >= 0 )
			{
				mPool.unload( mMusicID );
				mMusicID = -1;
			}
			mPlayerState = PLAYERSTATE_RESET;
		}
		mMusicState = new MusicState();
	}

	@Keep
	public void setLoops( boolean loops )
	{
		synchronized( mStateLock )
		{
			MusicState.setLoops( mMusicState, loops );
			int playbackID = mPlaybackID;
			if( playbackID > 0 )
			{
				mPool.setLooping( playbackID, MusicState.getLoops( mMusicState ) );
			}
		}
	}

	@Keep
	public void setTime( double time )
	{
        // The cast truncates toward zero, so 1.2509 s becomes 1250 ms; the value is stored even
        // without an instance and is applied at the next play.
        int timeMs = (int)(time * 1000);
		synchronized( mStateLock )
		{
			mMusicState.mPosition = timeMs;
			int playbackID = mPlaybackID;
			if( playbackID > 0 )
			{
				mPool.seekTo( playbackID, timeMs );
			}
		}
	}

	@Keep
	public void setVolume( float volume )
	{
		synchronized( mStateLock )
		{
			MusicState.setVolume( mMusicState, volume );
			if( mPlaybackID > 0 )
			{
				mPool.setVolume( mPlaybackID, MusicState.getVolume( mMusicState ) );
			}
		}
	}
	
	@Keep
	public void stop()
	{
		synchronized( mStateLock )
		{
			// A stop releases the instance; the next play must then prepare a new one, starting
			// from position 0.
			if( mMusicState.mState != MusicState.STOPPED )
			{
				if( mPlaybackID > 0 )
				{
					mPool.release( mPlaybackID );
				}
				mPlaybackID = 0;
			}
			mMusicState.mState = MusicState.STOPPED;
			mMusicState.mPosition = 0;
		}
	}
}
