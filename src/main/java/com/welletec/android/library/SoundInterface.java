/*
 * Drives a fixed set of sound players over a table of loaded sounds in a pool from
 * FatApp.gAudioManager. Sound slots arrive 1-based and are shifted to array indexes, while player
 * indexes are used as given. A player goes from FREE to ASSIGNED in obtainUnusedPlayer and to
 * STARTED in play. It returns to FREE through stop, through a failed play, or when
 * obtainUnusedPlayer finds that the pool reports its playback has stopped. recycle marks a player
 * ENDED when another player has taken over its playback ID.
 */
package com.welletec.android.library;

import android.util.Log;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.ISoundPool;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPoolInitialiser;

public class SoundInterface {

	@Keep
	SoundInterface(int[] args)
	{
		// The initialiser derives the limits from args and is also handed to allocateSoundPool to
		// size the pool.
		SoundPoolInitialiser init = new SoundPoolInitialiser(args);
		
		m_Limits = init.mLimits;
		
		m_Players = new Player[m_Limits.mPlayerArrayCapacity];
		for (int i = 0; i < m_Limits.mPlayerArrayCapacity; i++) {
			m_Players[i] = new Player();
		}
		m_Buffers = new Buffer[init.mLimits.mBufferArrayCapacity];
		m_BufferNames = new String[init.mLimits.mBufferArrayCapacity];
		mPool = FatApp.gAudioManager.allocateSoundPool(init);
	}
		
	@Keep
	void bufferData(int slot,SoundDataProxy data) {
		// Slots are 1-based: slot 1 is index 0, and slot 0 or anything past the array is ignored.
		slot--;
		if(slot<0 || slot>=m_Buffers.length) return;
		// Null data empties the slot, unloading its sound from the pool.
		if(data == null) {
			if(m_Buffers[slot] != null) {
				m_BufferNames[slot] = null;
				m_Buffers[slot].release();
				m_Buffers[slot] = null;
			}
		} else {
			// New data for a filled slot unloads the old sound first.
			if(m_Buffers[slot] != null) m_Buffers[slot].release();
			m_BufferNames[slot] = data.mName;
			// The Buffer keeps the pool's sound ID plus the frame count and rate from the proxy.
			m_Buffers[slot] = new Buffer(mPool,mPool.load(data),data);
		}
		
	}

	@Keep
	int[] getLimits() {
		// The order is player capacity, buffer capacity, sound capacity.
		int[] lims = new int[3];
		lims[0] = m_Limits.mPlayerArrayCapacity;
		lims[1] = m_Limits.mBufferArrayCapacity;
		lims[2] = m_Limits.mSoundArrayCapacity;
		return lims;
	}

	@Keep
	synchronized boolean hasStopped(int player) {
		// ASSIGNED and STARTED players ask the pool, while FREE and ENDED (-1) players report
		// stopped directly.
		if(m_Players[player].mState>Player.STATE_FREE) {
			return refreshPlayerState(player);
		} else {
			return true;
		}
	}

	void myOuterLog(String msg) {
		Log.i("SIt",msg);
	}

	@Keep
	synchronized int obtainUnusedPlayer() {
		for(int i = 0;i<m_Limits.mPlayerArrayCapacity;i++) {
			// An ASSIGNED player has no playback yet, only the stale ID of an earlier one.
			if(m_Players[i].mState!=Player.STATE_FREE && m_Players[i].mState!=Player.STATE_ASSIGNED) {
				// ENDED players also reach this check, so a recycled player stays unusable until
				// the pool reports its shared playback ID stopped.
				if(refreshPlayerState(i)) {
					m_Players[i].mState=Player.STATE_FREE;
				}
			}
			
			if(m_Players[i].mState==Player.STATE_FREE) {
				m_Players[i].mState = Player.STATE_ASSIGNED;
				
				return i;
			}
		}
		myOuterLog("Failed to find unused player");
		// A result of -1 means that every player is busy.
		return -1;
	}

	@Keep
	synchronized void pause(int index) {
		// Pausing keeps the state at STARTED; only mPlaying changes.
		if(m_Players[index].mState>=Player.STATE_STARTED) {
			mPool.pause(m_Players[index].mPlaybackID);
			m_Players[index].mPlaying = false;
		}
		
	}

	@Keep
	synchronized boolean play(int player, int slot) {
		slot--;
		if(slot<0 || slot>=m_Buffers.length) {
			// A bad slot frees the player so that the ASSIGNED index is not left held.
			m_Players[player].mState = Player.STATE_FREE;
			return false;
		}
		Buffer b = m_Buffers[slot];
		if(b!=null) {
			m_Players[player].start(b);
			
			/// Recycle any other active player that got the same playback ID.
			int n = m_Limits.mPlayerArrayCapacity;
			int playbackID = m_Players[player].mPlaybackID;
			for(int i=0;i<n;i++) {
				if(i==player) continue;
				// ENDED players (-1) are skipped, so each duplicate is recycled only once.
				if(m_Players[i].mState>Player.STATE_FREE) {
					if(m_Players[i].mPlaybackID == playbackID) {
						m_Players[i].recycle();
					}
				}
			}
			
			return true;
		} else {
			m_Players[player].mState = Player.STATE_FREE;
		}
		return false;
	}

	boolean refreshPlayerState(int index) {
		return m_Players[index].hasStopped();
	}

	@Keep
	void release() 
	{
		// The pool is released as a whole, then the player and buffer tables are dropped.
		if(mPool != null) mPool.release();
		
		m_Players = null;
		m_Buffers = null;
		m_BufferNames = null;
	}

	@Keep
	synchronized void resume(int index) {
		if(m_Players[index].mState>=Player.STATE_STARTED) {
			mPool.resume(m_Players[index].mPlaybackID);
			m_Players[index].mPlaying = true;
		}
	}

	@Keep
	synchronized void setLooping(int player, boolean looping) {
		m_Players[player].setLooping(looping);
	}

	@Keep
	synchronized void setRate(int player,float rate) {
		m_Players[player].setRate(rate);
	}

	@Keep
	synchronized void setVolume(int player,float vol) {
		m_Players[player].setVolume(vol);
	}

	@Keep
	synchronized void stop(int player) {
		if(m_Players[player].mState>=Player.STATE_STARTED) {
			mPool.stop(m_Players[player].mPlaybackID);
			// Stopping returns the player straight to FREE, without waiting for
			// obtainUnusedPlayer.
			m_Players[player].mState = Player.STATE_FREE;
		}
	}

	@Keep
	void waitOnBuffer(int slot) {
		slot--;
		if (slot < 0 || slot >= m_Buffers.length)
			return;
		if(m_Buffers[slot] != null) {
			// Blocks until the pool reports this sound loaded.
			m_Buffers[slot].waitUntilLoaded();
		}
	}
	
	class Player {
		/**
		 * Settings are stored so that start uses them, and they reach the pool now only if a
		 * playback exists.
		 */
		public void setLooping(boolean looping) {
			mLooping = looping;
			if(mState>=STATE_STARTED) {
				mPool.setLooping(mPlaybackID, mLooping);
			}
		}

		public void setRate(float rate) {
			mRate = rate;
			if(mState>=STATE_STARTED) {
				mPool.setPlaybackRate(mPlaybackID, mRate);
			}
		}

		public void recycle() {
			mPlaying = false;
			mState = STATE_ENDED;
		}

		public boolean hasStopped() {
			return mPool.hasStopped(mPlaybackID);			
		}
		
		public void setVolume(float volume) {
			mVolume = volume;
			if(mState>=STATE_STARTED) {
				mPool.setVolume(mPlaybackID, mVolume);
			}
		}
		
		public void start(Buffer b) {
			mBuffer = b;
			// The stored volume, rate and looping flag apply from the first frame of the new
			// playback.
			mPlaybackID = mBuffer.mPool.play(mBuffer.mSoundID, mVolume, mRate, mLooping);
			mState = STATE_STARTED;
			mPlaying = true;
			mFrame = 0;			
		}
		
		/**
		 * volatile so that a state write on one thread is seen by readers on another.
		 */
		volatile int mState = STATE_FREE;
		

		 boolean mLooping;
		 int mPlaybackID;
		 float mVolume;
		 float mRate;

		 Buffer mBuffer;
		int mFrame;
		boolean mPlaying;
		
		/// values for 'state'
		final static int STATE_ENDED	= -1;
		final static int STATE_FREE		=  0;
		final static int STATE_ASSIGNED =  1;
		final static int STATE_STARTED	=  2;
	}
	
	static class Buffer {
		Buffer(ISoundPool pool,int soundID,SoundDataProxy proxy) {
			mPool = pool;
			mSoundID = soundID;
			mNumFrames = proxy.mNumFrames;
			mBaseRate = proxy.mRate;
		}
		
		public void waitUntilLoaded() {
			mPool.wait_for_load(mSoundID);
		}

		 void release() 
		 {
			 mPool.unload(mSoundID);
			 // Nulling the pool stops a second release from reaching it through this Buffer.
			 mPool = null;
		 }
		 int mSoundID;
		 int mNumFrames;
		 int mBaseRate;
		 ISoundPool mPool;
	}

	 Player[] m_Players;
	 Buffer[] m_Buffers;
	 String[] m_BufferNames;
	 SoundPoolInitialiser.Limits m_Limits;
	ISoundPool mPool;

}
