/*
 * Runs one playback slot on a MediaPlayer borrowed from a MediaPlayerPool. Volume, looping, the
 * play request and the track position are kept in fields, so they survive while no player is held.
 * claim marks the slot taken, and prepare loads a track, borrowing a player only when output is
 * available. pauseOutput gives the player back and resumeOutput takes another, reloading at the
 * saved position. Every access to mMP happens under mPlayerLock; where a method also holds this
 * object's monitor, the monitor is taken first.
 */
package com.welletec.android.library.androidmedia;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.IMusicPool;

import java.io.IOException;

public class MPWWPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	volatile float mVolume;
	volatile boolean mLooping;
	volatile boolean mPlay;			// Playback requested

	volatile boolean mOutput;		// Output resource available
	volatile boolean mEnded;
	volatile boolean mPrepared;
	
	
	MediaPlayerPool mPlayerPool;
	/**
	 * 1-based ID from the wrapper, reported to the listener on completion and reset to 0 by
	 * release.
	 */
	int mPlaybackID;
	IMusicPool.MusicListener mListener;
	AssetFileDescriptor mAFD;
	
	/**
	 * Position in milliseconds, saved when the player is handed back; obtainPlayer seeks the next
	 * player there, and getCurrentPosition returns it while output is off.
	 */
	volatile int mReleasePositionInTrack;
	final Object mPlayerLock;
	MediaPlayer mMP;
	
	/**
	 * Ordered so that m_State >= STATE_ASSIGNED covers both claimed and started slots; only a
	 * STARTED slot borrows a player.
	 */
	static final int STATE_STOPPED  = -1, STATE_FREE=0, STATE_ASSIGNED=1, STATE_STARTED=2;
	
	
	volatile int m_State = STATE_FREE;
	
	
	boolean m_bEnableLog = true;
	void myLog(String inMessage)
	{
	}

	MPWWPlayer()
	{
		mPlayerLock = new Object();
		mVolume = 1.0f;
	}
	
	void claim(MediaPlayerPool inPool, int inID)
	{
		// Set before taking the lock because obtainUnusedPlayer reads m_State without this lock to
		// find a free slot.
		m_State = STATE_ASSIGNED;
		synchronized (this)
		{
			mPlayerPool = inPool;
			mPlaybackID = inID;
		}
	}
	
	/**
	 * Ends a started track but keeps the player: it drops to ASSIGNED and queues playbackComplete
	 * on the render-thread queue. The ID is copied now, so a later release or claim cannot change
	 * what is reported. A second call finds the state not STARTED and does nothing.
	 */
	private void doCompletion()
	{
		if(m_State == STATE_STARTED)
		{
			final IMusicPool.MusicListener listener = mListener;
			
			mAFD = null;
			mListener = null;
			m_State = STATE_ASSIGNED;

			if (listener != null)
			{
				final int playbackID = mPlaybackID;
				FatApp.gRenderThreadQueue.add(new Runnable()
				{
					@Override
					public void run()
					{
						listener.playbackComplete(playbackID);
					}
				});
			}
		}
	}
	
	private void doReleasePlayer()
	{
		mPlayerPool.returnPlayer(mMP);
		
		mMP = null;
	}
	
	/**
	 * Makes this object the player's listener, loads the asset's byte range, prepares
	 * synchronously and seeks to the saved position. If no player is free or loading throws, the
	 * whole slot is released; otherwise it starts only if mPlay is set.
	 */
	private void obtainPlayer(MediaPlayerPool inPlayerPool)
	{
		MediaPlayer player = inPlayerPool.obtainPlayer();
		if(player == null)
		{
			myLog("Failed to obtain a media player from the pool.");
			release();
			return;
		}
		
		boolean prepared = false;
		synchronized (mPlayerLock) 
		{
			mMP = player;
			mMP.setOnPreparedListener(this);
			mMP.setOnCompletionListener(this);
			mMP.setOnErrorListener(this);

    		try
			{
    			
				mMP.setDataSource(mAFD.getFileDescriptor(), mAFD.getStartOffset(), mAFD.getLength());
				mMP.prepare();
				
				if (mReleasePositionInTrack > 0) mMP.seekTo(mReleasePositionInTrack);
				prepared = true;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (!prepared)
		{
			// A player that cannot take the track frees the slot too.
			release();
			return;
		}
		
		if (mPlay) start();
	}
	
	/**
	 * Reads the live position only while output is on and stores it as the saved one; otherwise it
	 * returns the saved position, or 0 for a free slot.
	 */
	public int getCurrentPosition()
	{
		if(m_State >= STATE_ASSIGNED)
		{
			synchronized (mPlayerLock)
			{
				if (mOutput) mReleasePositionInTrack = mMP.getCurrentPosition();
			}
			
			return mReleasePositionInTrack;
		}
		return 0;
	}
	
	/**
	 * Callbacks from a player this slot no longer holds, or that arrive after the slot left
	 * STARTED, are ignored. Without a listener the slot is freed at once and its player returned.
	 */
	@Override
	public void onCompletion(MediaPlayer inPlayer)
	{
		synchronized (this)
		{
			if(m_State == STATE_STARTED)
			{
				synchronized (mPlayerLock)
				{
					if (inPlayer == mMP)
					{
						myLog("Playback completed");
						
						if(mListener != null)
						{
							// The listener is told on the render thread, once.
							doCompletion();
						}
						else
						{
							release();
						}
					}
				}
			}
		}
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, which ends the track as usual.
	 */
	@Override
	public boolean onError(MediaPlayer inPlayer, int inWhat, int inExtra)
	{
		synchronized (mPlayerLock)
		{
	        if (inPlayer == mMP)
	        {
				myLog("Error");
	        }
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer inPlayer)
	{
		synchronized (this)
		{
			synchronized (mPlayerLock) 
			{
				if (inPlayer == mMP)
				{
					myLog("Player prepared");
					mPrepared = true;
					notifyAll();
				}
			}
		}
	}
	
	void pause()
	{
		synchronized (mPlayerLock)
		{
			mMP.pause();
		}
	}
	
	/**
	 * A started slot saves its position and returns its player but keeps its track and mPlay, so
	 * resumeOutput can rebuild it. notifyAll lets wait_for_prepare see mOutput false and stop
	 * waiting.
	 */
	void pauseOutput()
	{
		synchronized (this)
		{
			mOutput = false;
			if(m_State == STATE_STARTED)
			{
				releasePlayer();
			}
			notifyAll();
		}
	}
	
	public void pausePlayer()
	{
		synchronized (this)
		{
			if (mPlay)		// If already set to resume...
			{
				mPlay = false;
				if (mOutput && m_State == STATE_STARTED)
				{
					pause();
				}
			}
		}
	}
	
	/**
	 * Readies a claimed slot for a new track: silent, not looping, paused, at position 0; the
	 * setters store these values only because the slot is already claimed. STARTED is set before
	 * obtainPlayer, so a later resumeOutput loads the track if output is off now.
	 */
	public void prepare(AssetFileDescriptor inAFD, String inFilename, MediaPlayerPool inPlayerPool, IMusicPool.MusicListener inListener)
	{
		synchronized (this)
		{
			mAFD = inAFD;
			setVolume(0);
			setLooping(false);
			mListener = inListener;
			mPrepared = false;
			mReleasePositionInTrack = 0;
			mPlay = false;
			// A player still held from an earlier track goes back to the pool first.
			synchronized (mPlayerLock)
			{
				if (mMP != null) doReleasePlayer();
			}
		
			m_State = STATE_STARTED;
			if(mOutput)
			{
				obtainPlayer(inPlayerPool);
			}
		}
	}
	
	/**
	 * A second call on a free slot returns at once; volume and looping are left for the next
	 * prepare to reset.
	 */
	public void release()
	{
		synchronized (this)
		{
			if(m_State == STATE_FREE)
			{
				return;
			}

			mPlaybackID = 0;
			mAFD = null;
			mListener = null;
			
			synchronized (mPlayerLock)
			{
				if (mMP != null)
				{
					doReleasePlayer();
				}
			}
			
			m_State = STATE_FREE;
		}
	}
	
	
	/**
	 * Saves the live position so obtainPlayer can seek the next player there.
	 */
	void releasePlayer()
	{
		synchronized (mPlayerLock)
		{
			// We could be in the middle of some non-playback operation
			mMP.setVolume(0, 0);
			mReleasePositionInTrack = mMP.getCurrentPosition();
			doReleasePlayer();
		}
	}
	
	
	void resumeOutput(MediaPlayerPool inPool)
	{
		synchronized (this)
		{
			mOutput = true;
			if(m_State == STATE_STARTED)
			{
				obtainPlayer(inPool);
			}
		}
	}
	
	
	/**
	 * If output is off, playback begins when resumeOutput later borrows a player, because
	 * obtainPlayer starts it while mPlay is set.
	 */
	public void resumePlayer()
	{
		synchronized (this)
		{
			if (mPlay == false)		// If already set to pause...
			{
				mPlay = true;
				if (mOutput && m_State == STATE_STARTED)
				{
					start();
				}
			}
		}
	}
	
	/**
	 * The position is stored even without output so the next borrowed player starts there.
	 */
	public void seekTo(int inPosition)
	{
		if(m_State >= STATE_ASSIGNED)
		{
			mReleasePositionInTrack = inPosition;
			synchronized (mPlayerLock)
			{
				if (mOutput) mMP.seekTo(inPosition);
			}
		}
	}
	
	public void setLooping(boolean inLooping)
	{
		if(m_State >= STATE_ASSIGNED)
		{
			mLooping = inLooping;
			
			synchronized (mPlayerLock)
			{
				if (mMP != null)
				{
					mMP.setLooping(mLooping);
				}
			}
		}
	}

	/**
	 * Ignored on a free slot; otherwise the value is stored for start to reapply and is applied to
	 * any held player.
	 */
	public void setVolume(float inVolume)
	{
		if(m_State >= STATE_ASSIGNED)
		{
			mVolume = inVolume;
			
			synchronized (mPlayerLock)
			{
				if (mMP != null)
				{
					mMP.setVolume(mVolume, mVolume);
				}
			}
		}
	}
	
	void start()
	{
		synchronized (mPlayerLock) 
		{
			mMP.setVolume(mVolume, mVolume);
			mMP.setLooping(mLooping);
			mMP.start();
		}
	}
	
	/**
	 * Ends the track as in natural completion and tells the listener, but the slot stays claimed
	 * until release.
	 */
	public void stop()
	{
		synchronized (this)
		{
			pausePlayer();
			doCompletion();
		}
	}
	
	/**
	 * Waits until onPrepared or pauseOutput wakes it and the slot is prepared, has lost output or
	 * is no longer claimed; an interrupt is logged and the wait goes on.
	 */
	public void wait_for_prepare()
	{
		synchronized (this)
		{
			while (m_State >= STATE_ASSIGNED && mOutput && mPrepared == false)
			{
				try
				{
					myLog("Waiting on prepare");
					wait();
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
		myLog("Wait is over");
	}
	
}
