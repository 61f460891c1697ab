/*
 * Plays short mono 16-bit PCM samples through a fixed array of SPSPlayer objects that share one
 * TrackPool. load stores sample data in the first empty slot of m_Buffers and returns that index
 * as the sound id. play claims a free player, turns the rate into a clamped playback frequency and
 * returns the player index plus one as the stream id, so 0 means nothing started; the other stream
 * calls map that id back into m_Players. The TrackPool is registered with the global audio
 * manager, whose ResourceReady and ResourceNotReady callbacks make every player resume or pause
 * its output, and release undoes that registration and the constructor's silence request.
 */
package com.welletec.android.library.androidmedia;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioResource;
import com.welletec.android.library.audiostub.ISoundPool;
import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.ResourceUser;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPoolInitialiser;

import java.util.Arrays;

public class SoundPoolSubstitute implements ISoundPool, ResourceUser {

    /**
     * Guards m_Players and m_PlayerCount in the resource callbacks and in release.
     */
    final Object mPlayerAllocationLock;

    final TrackPool mTrackPool;
    final int[] mBufferRequirement;

    SPSPlayer[] m_Players;
    int m_PlayerCount;
    short[][]m_Buffers;
    short[] m_SilenceBuffer;
    String[]m_BufferNames;
    final int mSampleRateInHz;
    final int mBufferSizeInBytes;
    final int mBufferSizeInShorts;

    final static int g_StreamType = AudioManager.STREAM_MUSIC;
    final static int g_ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    final static int g_AudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    final static int g_MinPlaybackRateInHz = 1;
    /**
     * Upper clamp for playback frequency: twice the native output rate of the music stream, read
     * once when the class loads.
     */
    final static int g_MaxPlaybackRateInHz = 2*AudioTrack.getNativeOutputSampleRate(g_StreamType);
    /**
     * Length in samples of the silence buffer, also passed as both size arguments to
     * createBufferMono.
     */
    final static int g_WriteSizeInShorts = 8192;

    public SoundPoolSubstitute(SoundPoolInitialiser.Limits limits, SoundPoolInitialiser.Format format) {
        mPlayerAllocationLock = new Object();

        // Paired with deleteSilenceRequest in release.
        FatApp.gAudioManager.newSilenceRequest();
        // The player count starts at the configured capacity and drops to 0 in release.
        int size = (m_PlayerCount = limits.mPlayerArrayCapacity);
        mSampleRateInHz = format.mSampleRateInHz;
        // The track buffer is at least 16384 bytes even when the platform minimum is smaller; it
        // is halved below because each mono 16-bit sample takes two bytes.
        mBufferSizeInBytes = Math.max(16384, AudioTrack.getMinBufferSize(mSampleRateInHz, g_ChannelConfig, g_AudioFormat));
        mBufferSizeInShorts = mBufferSizeInBytes/2;
        mBufferRequirement = new int[]{g_WriteSizeInShorts, g_WriteSizeInShorts};
        m_SilenceBuffer = new short[g_WriteSizeInShorts];
        Arrays.fill(m_SilenceBuffer, (short)0);

        m_Players = new SPSPlayer[size];
        for (int i = 0 ; i < size ; i++) {
            m_Players[i] = new SPSPlayer();
        }
        final TrackSpecification specification = new TrackSpecification(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC,
                AudioTrack.MODE_STREAM, g_ChannelConfig, g_AudioFormat,
                mSampleRateInHz, mBufferSizeInBytes);
        final ResourceManager resourceManager = FatApp.gAudioManager;
        // The pool gets this object and the shared silence buffer before it goes to the manager;
        // ResourceReady later casts the resource it receives back to TrackPool.
        mTrackPool = new TrackPool(this, size, specification, m_SilenceBuffer);
        resourceManager.requestInsertion(mTrackPool);

        // Sound slots are sized apart from players, so one loaded sample can be referenced by
        // several players at once.
        size = limits.mBufferArrayCapacity;
        m_Buffers = new short[size][];
        m_BufferNames = new String[size];
    }

    @Override
    public void ResourceNotReady(AudioResource resource) {
        synchronized (mPlayerAllocationLock) {
            for (int i = 0; i < m_PlayerCount; i++) {
                SPSPlayer p = m_Players[i];
                if (null != p) {
                    p.pauseOutput();
                }
            }
        }
    }

    @Override
    public void ResourceReady(AudioResource resource) {
        synchronized (mPlayerAllocationLock) {
            for (int i = 0; i < m_PlayerCount; i++) {
                SPSPlayer p = m_Players[i];
                if (null != p) {
                    p.resumeOutput((TrackPool) resource);
                }
            }
        }
    }

    @Override
    public void wait_for_load(int soundId) {
        // do nothing
    }

    @Override
    public boolean hasStopped(int streamId) {
        // A streamId of 0 or below started nothing, so it counts as stopped. STATE_FREE means the
        // player is unused.
        return streamId <= 0 || m_Players[streamId-1].m_State == SPSPlayer.STATE_FREE;
    }

    @Override
    public int load(SoundDataProxy soundDataProxy) {
        // Takes the first null slot, so an id freed by unload is handed out again.
        for (int i = 0 ; i < m_Buffers.length ; i++) {
            if (m_Buffers[i] == null) {
                m_Buffers[i] = soundDataProxy.createBufferMono(g_WriteSizeInShorts, g_WriteSizeInShorts);
                m_BufferNames[i] = soundDataProxy.mName;
                return i;

            }
        }
        // One past the last index when every slot is full; play and unload both ignore this id.
        return m_Buffers.length;
    }

    void myOuterLog(String message) {
        Log.i("SPSub", message);
    }

    /**
     * Returns the index of the first free player after claiming it, or -1 when every player is
     * busy.
     */
    int obtainUnusedPlayer() {
        int result = -1;
        for (int i = 0 ; i < m_PlayerCount ; i++) {
            if (m_Players[i].m_State == SPSPlayer.STATE_FREE) {
                // The player is claimed here, and play puts it back to STATE_FREE if it does not
                // start.
                m_Players[i].claim(mTrackPool, mSampleRateInHz, m_SilenceBuffer);
                result = i;
                break;
            }
        }
        if (result < 0) {
            myOuterLog("Failed to find unused player");
        }
        return result;
    }

    @Override
    public void pause(int streamId) {
        // Stream ids are the player index plus one, so the 0 from a failed play is ignored here
        // and in the other stream calls.
        if (streamId <= 0) return;
        m_Players[streamId-1].pausePlayer();
    }

    @Override
    public int play(int soundId, float volume, float rate, boolean loop) {
        int result = 0;
        int newStream = obtainUnusedPlayer();
        // The id load gives when every slot was taken is one past the end and plays nothing.
        if (newStream >= 0 && soundId < m_Buffers.length) {
            short[] buffer = m_Buffers[soundId];
            String name = m_BufferNames[soundId];

            if (null != buffer) {
                result = newStream + 1;
                // For example, 22050 Hz at rate 1.5 gives 33075. The result is clamped to between
                // g_MinPlaybackRateInHz and g_MaxPlaybackRateInHz.
                int playbackRateInHz = Math.max(g_MinPlaybackRateInHz, Math.min(g_MaxPlaybackRateInHz, (int)(mSampleRateInHz * rate)));
                m_Players[newStream].play(buffer, name, mTrackPool, volume, playbackRateInHz, loop);
            }
        }
        // Return a claimed player to the unused state if nothing was played on it
        if (result == 0 && newStream >= 0) {
            m_Players[newStream].m_State = SPSPlayer.STATE_FREE;
        }
        return result;
    }

    int getPlayerCount() {
        return m_PlayerCount;
    }

    @Override
    public void release() {
        synchronized (mPlayerAllocationLock) {
            for (int i = 0; i < m_PlayerCount; i++) {
                SPSPlayer p = m_Players[i];
                if (null != p) {
                    p.release();
                }
            }
            // A zero count keeps the loops in the resource callbacks from reading the nulled array
            // if they run after release.
            m_PlayerCount = 0;
            m_Players = null;
        }
        FatApp.gAudioManager.deleteSilenceRequest();
        FatApp.gAudioManager.requestRemoval(mTrackPool);
        m_SilenceBuffer = null;
        m_Buffers = null;
    }

    @Override
    public void resume(int streamId) {
        if (streamId <= 0) return;
        m_Players[streamId-1].resumePlayer();
    }

    @Override
    public void setLooping(int streamId, boolean loop) {
        if (streamId <= 0) return;
        m_Players[streamId-1].setLooping(loop);
    }

    @Override
    public void setPlaybackRate(int streamId, float rate) {
        if (streamId <= 0) return;
        // Same clamping as in play; for example, a rate of 0 gives 0 Hz, which is raised to 1 Hz.
        int playbackRateInHz = Math.max(g_MinPlaybackRateInHz, Math.min(g_MaxPlaybackRateInHz, (int)(mSampleRateInHz * rate)));
        m_Players[streamId-1].setPlaybackRate(playbackRateInHz);
    }

    @Override
    public void setVolume(int streamId, float volume) {
        if (streamId <= 0) return;
        m_Players[streamId-1].setVolume(volume);
    }

    @Override
    public void stop(int streamId) {
        if (streamId <= 0) return;
        m_Players[streamId-1].stop();
    }

    @Override
    public void unload(int sampleId) {
        // Out-of-range ids, including the full-pool id from load, are ignored; the name stays in
        // m_BufferNames until the slot is filled again.
        if (sampleId >= 0 && sampleId < m_Buffers.length) {
            if (m_Buffers[sampleId] != null) {
                m_Buffers[sampleId] = null;
            }
        }
    }
}
