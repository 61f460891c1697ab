/*
 * Requests and abandons audio focus through the system AudioManager, using one request that is
 * built on first use with game usage and music content. Both an immediate grant and the
 * focus-change callbacks, which are delivered on Lifecycle.gHandler, go through setHeld. setHeld
 * reacts only when the held state actually changes.
 */
package com.welletec.android.library;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.welletec.fatapptrunk.Lifecycle;

/**
 * The game's audio focus. Holding focus is what resumes the audio: gaining it calls
 * FatApp.gAudioManager.onAudioResume, losing or abandoning it onAudioPause.
 */
public class AudioFocus implements AudioManager.OnAudioFocusChangeListener {

	private AudioFocusRequest mRequest;
	/**
	 * Starts false, and setHeld compares against it, so repeated grants or losses notify only
	 * once.
	 */
	private boolean mHeld;

	private static AudioManager getAudioManager() {
		return (AudioManager) Lifecycle.gApplicationContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void requestAudioFocus() {
		if (mRequest == null) {
			// Built once and kept, so that abandonAudioFocus hands the system the same request
			// object that was granted.
			mRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build())
					.setOnAudioFocusChangeListener(this, Lifecycle.gHandler)
					.build();
		}
		// Any result other than granted leaves mHeld as it was.
		if (getAudioManager().requestAudioFocus(mRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			setHeld(true);
		}
	}

	public void abandonAudioFocus() {
		if (mRequest != null) {
			getAudioManager().abandonAudioFocusRequest(mRequest);
		}
		setHeld(false);
	}

	/**
	 * Takes or gives up focus as FatApp.gGameRequestedAudioFocus now says.
	 */
	public void onGameRequestedAudioFocus() {
		if (FatApp.gGameRequestedAudioFocus) {
			requestAudioFocus();
		} else {
			abandonAudioFocus();
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a full gain counts as holding focus; any transient loss or ducking loss counts as
		// losing it.
		setHeld(focusChange == AudioManager.AUDIOFOCUS_GAIN);
	}

	private void setHeld(boolean held) {
		if (held != mHeld) {
			mHeld = held;
			if (held) {
				FatApp.gAudioManager.onAudioResume();
			} else {
				FatApp.gAudioManager.onAudioPause();
			}
		}
	}
}
