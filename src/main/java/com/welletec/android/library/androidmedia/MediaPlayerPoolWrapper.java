/*
 * Implements the music pool interface on a fixed array of MPWWPlayer slots and a MediaPlayerPool
 * registered with the app's audio resource manager. load keeps an opened asset descriptor in the
 * first empty track slot. prepare claims a free player slot and loads a track into it, returning
 * an ID equal to the slot index plus one. That ID drives play, pause, seek, volume, stop and
 * release. ResourceReady and ResourceNotReady fan out to every slot, so each takes back or gives
 * up its pooled MediaPlayer. IDs outside 1..m_PlayerCount are ignored.
 */
package com.welletec.android.library.androidmedia;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioResource;
import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.IMusicQueue;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPoolInitialiser;
import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.ResourceUser;

public class MediaPlayerPoolWrapper implements IMusicPool, ResourceUser
{
	final Object mPlayerAllocationLock;
	MPWWPlayer m_Players[];
	int m_PlayerCount;

	final MediaPlayerPool mPlayerPool;
	AssetFileDescriptor mTracks[];
	String mTrackNames[];

	/**
	 * Frees every slot before asking the manager to remove the pool, then closes all loaded
	 * descriptors. With the player count at 0, every later ID check rejects the call.
	 */
	@Override
	public void release()
	{
		synchronized (mPlayerAllocationLock)
		{
			for(MPWWPlayer p : m_Players)
			{
				p.release();
			}
			m_PlayerCount = 0;
			m_Players = null;
		}

		FatApp.gAudioManager.requestRemoval(mPlayerPool);
		
		for(AssetFileDescriptor afd : mTracks)
		{
			if(afd != null)
			{
				MusicDataProxy.closeFd(afd);
			}
		}

		mTracks = null;
		mTrackNames = null;
	}
	/**
	 * Frees one slot so obtainUnusedPlayer can hand it out again; ID 3, for example, is
	 * m_Players[2].
	 */
	@Override
	public void release(int inPlayback)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		MPWWPlayer player = m_Players[inPlayback - 1];
		player.release();
	}
	
	
	/**
	 * The pool is given as many players as there are slots, so every slot can hold a player at the
	 * same time.
	 */
	public MediaPlayerPoolWrapper(MusicPoolInitialiser.Limits limits)
	{
		mPlayerAllocationLock = new Object();

		m_PlayerCount = limits.mPlayerArrayCapacity;
		m_Players = new MPWWPlayer[m_PlayerCount];
		for(int i = 0; i < m_PlayerCount; ++i)
		{
			m_Players[i] = new MPWWPlayer();
		}

		ResourceManager manager = FatApp.gAudioManager;
		mPlayerPool = new MediaPlayerPool(this, m_PlayerCount);
		manager.requestInsertion(mPlayerPool);
		
		int tracks = limits.mTrackArrayCapacity;
		mTracks = new AssetFileDescriptor[tracks];
		mTrackNames = new String[tracks];
	}


	/**
	 * Each slot saves its position and returns its player, keeping its track for ResourceReady.
	 */
	@Override
	public void ResourceNotReady(AudioResource inResource)
	{
		synchronized (mPlayerAllocationLock)
		{
			for (int n = 0; n < m_PlayerCount; ++n)
			{
				MPWWPlayer p = m_Players[n];
				if (p != null) p.pauseOutput();
			}
		}
	}
	@Override
	public void ResourceReady(AudioResource inResource)
	{
		synchronized (mPlayerAllocationLock)
		{
			for (int n = 0; n < m_PlayerCount; ++n)
			{
				MPWWPlayer p = m_Players[n];
				if (p != null) p.resumeOutput((MediaPlayerPool) inResource);
			}
		}
	}
	
	@Override
	public int getCurrentPosition(int inPlayback)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return 0;

		MPWWPlayer player = m_Players[inPlayback - 1];
		return player.getCurrentPosition();
	}

	@Override
	public String getSchemeName() { return "MediaPlayerPool"; }

	/**
	 * Returns the track index, or mTracks.length when the descriptor could not be opened or no
	 * slot is empty; in the second case the descriptor is closed. With capacity 4 and indexes 0
	 * and 2 in use, for example, the track goes to index 1.
	 */
	@Override
	public int load(MusicDataProxy inProxy)
	{
		AssetFileDescriptor afd = inProxy.openFd();
		if (afd != null)
		{
			for (int n = 0; n < mTracks.length; ++n)
			{
				if (mTracks[n] == null)
				{
					mTracks[n] = afd;
					mTrackNames[n] = inProxy.mFilename;
					return n;
				}
			}

			MusicDataProxy.closeFd(afd);
		}

		return mTracks.length;
	}
	
	void myOuterLog(String inMessage)
	{
		Log.i("PWPool", inMessage);
	}
	
	// Returns index in player array for success, -1 for failure
	int obtainUnusedPlayer()
	{
		synchronized (mPlayerAllocationLock)
		{
			for(int n = 0; n < m_PlayerCount; ++n)
			{
				MPWWPlayer p = m_Players[n];
				
				// Read under the allocation lock; claim marks the slot ASSIGNED right away so it is
				// not found again.
				if(p.m_State == MPWWPlayer.STATE_FREE)
				{
					// The ID is n + 1 so that 0 can mean failure in prepare.
					p.claim(mPlayerPool, n + 1);
					return n;
				}
			}
		}
		
		myOuterLog("Failed to find unused player");
		return -1;
	}
	
	@Override
	public void pause(int inPlayback)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].pausePlayer();
	}

	/**
	 * Volume and looping are stored before resumePlayer so start applies them. If the slot is
	 * already playing, resumePlayer does nothing and the setters apply the values to the held
	 * player.
	 */
	@Override
	public void play(int inPlayback, float inVolume, boolean inLooping)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].setVolume(inVolume);
		m_Players[inPlayback - 1].setLooping(inLooping);
		m_Players[inPlayback - 1].resumePlayer();
	}


	/**
	 * Returns 0 when the index is out of range, no slot is free or the track is not loaded.
	 * Playback stays paused until play or resume.
	 */
	@Override
	public int prepare(int inTrackIndex, MusicListener inListener)
	{
		if(inTrackIndex < 0 || inTrackIndex >= mTracks.length)
		{
			return 0;
		}

		int unused = obtainUnusedPlayer();
		if(unused < 0) return 0;
				
		AssetFileDescriptor afd = mTracks[inTrackIndex];
		if(afd == null)
		{
			// Free the claimed player again, the caller gets no ID to release it with
			m_Players[unused].release();
			return 0;
		}

		m_Players[unused].prepare(afd, mTrackNames[inTrackIndex], mPlayerPool, inListener);
		
		return unused + 1;
	}

	@Override
	public IMusicQueue queueInterface() { return null; }

	@Override
	public void resume(int inPlayback)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].resumePlayer();
	}

	@Override
	public void seekTo(int inPlayback, int inPosition)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].seekTo(inPosition);
	}

	@Override
	public void setLooping(int inPlayback, boolean inLooping)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].setLooping(inLooping);
	}

	@Override
	public void setVolume(int inPlayback, float inVolume)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].setVolume(inVolume);
	}

	/**
	 * The listener is told, but the slot stays claimed until release(inPlayback).
	 */
	@Override
	public void stop(int inPlayback)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].stop();
	}
	
	/**
	 * Frees the track index for load to reuse; slots already prepared from this track keep their
	 * own reference.
	 */
	@Override
	public void unload(int trackNumber)
	{
		if(trackNumber < 0 || trackNumber >= mTracks.length)
		{
			return;
		}
		
		AssetFileDescriptor afd = mTracks[trackNumber];
		if(afd != null)
		{
			MusicDataProxy.closeFd(afd);
			mTracks[trackNumber] = null;
		}
	}

	@Override
	public void wait_for_load(int inCookie)
	{
		// Always ready immediately
	}
	@Override
	public void wait_for_prepare(int inPlayback)
	{
		if (inPlayback <= 0 || inPlayback > m_PlayerCount) return;

		m_Players[inPlayback - 1].wait_for_prepare();
	}

}
