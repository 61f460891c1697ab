/*
 * Keeps a fixed set of holders in the inherited monitor, each owning one MediaPlayer, and lends
 * the players out with compareAndSet on each holder's mState, so lending takes no lock. grab
 * creates a player and sets the value obtainPlayer treats as free. returnPlayer moves an in-use
 * holder to recovering, and startRecovery resets the player and marks it free again.
 */
package com.welletec.android.library.androidmedia;

import android.media.MediaPlayer;

import com.welletec.android.library.audiostub.MonitoredResource;
import com.welletec.android.library.audiostub.ResourceHolder;
import com.welletec.android.library.audiostub.ResourceUser;

public class MediaPlayerPool extends MonitoredResource
{
	public MediaPlayerPool(ResourceUser inUser, int inPlayerCount)
	{
		super(inUser, inPlayerCount);
		
		for (int n = 0; n < inPlayerCount; ++n)
		{
			mMonitor.mHolders[n] = new MediaPlayerHolder();
		}
	}
	
	/**
	 * Returns the first free player, or null when all are lent; compareAndSet ensures two callers
	 * never take the same holder.
	 */
	public MediaPlayer obtainPlayer()
	{
		for (ResourceHolder h : mMonitor.mHolders)
		{
			MediaPlayerHolder holder = (MediaPlayerHolder) h;
	
			// Free -> in use
			if (holder.mState.compareAndSet(32, 48))
			{
				return holder.mMP;
			}
		}
		
		return null;
	}
	
	/**
	 * Matches by identity. A player that is not in use, or one returned twice, fails the
	 * compareAndSet and is left alone.
	 */
	public void returnPlayer(MediaPlayer inPlayer)
	{
		for (ResourceHolder h : mMonitor.mHolders)
		{
			MediaPlayerHolder holder = (MediaPlayerHolder) h;
			if (holder.mMP == inPlayer)
			{
				// In use -> recovering
				if (holder.mState.compareAndSet(48, 64))
				{
					holder.startRecovery();
				}
			}
		}
	}
	
	private static class MediaPlayerHolder extends ResourceHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		public MediaPlayer mMP;

		public static final int __STATE_RETURN_RESET = 65;

		@Override
		public boolean drop()
		{
			mMP.release();
			mMP = null;
			mState.set(0);
			
			return true;
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
		}
		
		@Override
		public boolean grab()
		{
			mMP = new MediaPlayer();
			mMP.setOnPreparedListener(this);
			mMP.setOnCompletionListener(this);
			mMP.setOnErrorListener(this);
			mState.set(32);

			return true;
		}
		
		/**
		 * Points the callbacks back at the holder, so the slot that borrowed the player stops
		 * receiving them, then stops and resets the player.
		 */
		public void startRecovery()
		{
			mMP.setOnPreparedListener(this);
			mMP.setOnCompletionListener(this);
			mMP.setOnErrorListener(this);
			
			if (mMP.isPlaying()) mMP.stop();
			
			mState.set(__STATE_RETURN_RESET);
			mMP.reset();
			
			mState.set(32);
		}
	}
}
