package com.welletec.android.library;

import static org.junit.Assert.assertEquals;

import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /** A music file the media player takes to last one second. */
    static String oneSecondTrack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File file = File.createTempFile("track", ".ogg");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[64]);
        return file.getPath();
    }

    /** Makes the music pool with audio focus held, and waits until it is ready. */
    static void makeMusicPool(int players, int tracks) throws Exception {
        AppLauncher.launch();
        EngineCalls.requestAudioFocus(true);
        ResourceManager.gEnableOpenSLMusic = false;
        EngineCalls.make(FatApp.getMusicInterfaceClass(), new int[]{players, tracks});
        EngineCalls.idle();
        AppLauncher.runUntil(() -> FatApp.gAppState.mAudioReady);
    }

    private static void play(MusicPlayer music, long millis, double expectedTime) {
        EngineCalls.frames(millis);
        assertEquals(expectedTime, music.getTime(), 0.01);
    }

    @Test
    public void musicPlaysThroughTheMediaPlayerPool() throws Exception {
        makeMusicPool(2, 4);
        MusicPlayer music = (MusicPlayer) EngineCalls.make(FatApp.getMusicPlayerClass(), oneSecondTrack(), 77L);
        music.setVolume(0.5f);

        music.play();
        play(music, 300, 0.3);
        music.pause();
        play(music, 300, 0.3);
        music.setTime(0.8);
        music.play();
        play(music, 100, 0.9);
        // The end is reported to the engine, and the player stops at the start.
        play(music, 200, 0);
        assertEquals(MusicPlayer.MusicState.STOPPED, MusicPlayer.getMusicState(music).mState);

        // Played again, looping, it goes round; stopped, it is back at the start.
        music.setLoops(true);
        music.play();
        play(music, 1500, 0.5);
        assertEquals(MusicPlayer.MusicState.PLAYING, MusicPlayer.getMusicState(music).mState);
        music.stop();
        play(music, 100, 0);
        // Stopped and set to a time, it plays on from there.
        music.setTime(0.4);
        music.play();
        play(music, 100, 0.5);

        // Completions of an old listener, or of another playback, are ignored.
        List<IMusicPool.MusicListener> listeners = new ArrayList<>();
        IMusicPool pool = MusicInterface.gMusicPool;
        MusicInterface.gMusicPool = (IMusicPool) Proxy.newProxyInstance(IMusicPool.class.getClassLoader(),
                new Class<?>[]{IMusicPool.class}, (proxy, method, args) -> {
                    if (method.getName().equals("prepare")) listeners.add((IMusicPool.MusicListener) args[1]);
                    return method.invoke(pool, args);
                });
        MusicPlayer watched = new MusicPlayer(oneSecondTrack(), 78L);
        MusicInterface.gMusicPool = pool;
        watched.play();
        watched.stop();
        watched.play();
        int playback = MusicPlayer.getPlaybackID(watched);
        listeners.get(0).playbackComplete(playback);
        listeners.get(1).playbackComplete(playback + 1);
        assertEquals(MusicPlayer.MusicState.PLAYING, MusicPlayer.getMusicState(watched).mState);
        assertEquals(playback, MusicPlayer.getPlaybackID(watched));
        play(watched, 500, 0.5);

        music.stop();
        // A track the media player cannot read plays nothing and leaves its instance free.
        String unreadable = oneSecondTrack();
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        MusicPlayer broken = new MusicPlayer(unreadable, 80L);
        broken.play();
        MusicPlayer third = new MusicPlayer(oneSecondTrack(), 81L);
        third.play();
        play(third, 300, 0.3);

        // Stopped through the pool, a track is silent where it was, and its end is told once, on
        // the render thread's turn; one that ends is told once too, and not again when stopped.
        watched.release();
        music.release();
        int track = pool.load(new MusicDataProxy(oneSecondTrack()));
        List<Integer> ends = new ArrayList<>();
        int stopped = pool.prepare(track, ends::add);
        pool.resume(stopped);
        EngineCalls.frames(300);
        pool.stop(stopped);
        EngineCalls.frames(300);
        assertEquals(300, pool.getCurrentPosition(stopped));
        assertEquals(List.of(stopped), ends);
        pool.release(stopped);
        int ended = pool.prepare(track, ends::add);
        pool.resume(ended);
        AppLauncher.advance(Duration.ofMillis(1100));
        assertEquals(List.of(stopped), ends);
        FatApp.FlushRenderThreadQueue();
        pool.stop(ended);
        EngineCalls.frames(100);
        assertEquals(List.of(stopped, ended), ends);
    }
}
