package com.lanmerex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lanmerex.player.IPlayListener;
import com.lanmerex.player.PlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The feed's player (TgVideoManager over TgPlayerManager, TgMediaPlayer and the media3 ExoPlayer)
 * prepares the file a config names: its listeners get the progress reset and then the length of
 * the media; a file that is not there comes back as a play error.
 */
@RunWith(RobolectricTestRunner.class)
public class TgVideoManagerTest {

    private final ArrayList<String> events = new ArrayList<>();

    private final IPlayListener listener = new IPlayListener() {
        @Override public void onProgressUpdate(float curPercent) { events.add("progress " + curPercent); }
        @Override public void onBufferingUpdate(float bufferedPercent) { }
        @Override public void onPlayStateChange(boolean playWhenReady) { }
        @Override public void onPlayerBuffering(boolean isBuffering) { }
        @Override public void onFirstFrameRender() { }
        @Override public void onPlayEnd() { events.add("end"); }
        @Override public void onPlayError(String error) { events.add("error"); }
    };

    private static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** One second of 8 kHz mono 16-bit silence as a WAV file. */
    private static File wav() throws Exception {
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), "clip.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static PlayerConfig config(Uri uri) {
        return new PlayerConfig(false, false, uri.toString(), null, 1f, false, null, 0L, null);
    }

    @Test
    public void preparesTheFileAndKnowsItsLength() throws Exception {
        TgVideoManager manager = new TgVideoManager();
        manager.init();
        manager.addPlayListener(listener);
        manager.prepareVideo(config(Uri.fromFile(wav())));
        long duration = 0;
        for (int i = 0; i < 100 && duration == 0; i++) {
            runFor(50);
            duration = manager.getPlayManager().getMediaPlayer().getDuration();
        }
        assertEquals("progress 0.0", events.get(0));
        assertTrue("duration " + duration, duration >= 990 && duration <= 1010);
        assertFalse(events.contains("error"));
        manager.destroy();
    }

    @Test
    public void aMissingFileIsAPlayError() throws Exception {
        TgVideoManager manager = new TgVideoManager();
        manager.addPlayListener(listener);
        manager.prepareVideo(config(Uri.fromFile(new File(ApplicationLoader.applicationContext.getCacheDir(), "gone.mp4"))));
        for (int i = 0; i < 100 && !events.contains("error"); i++) {
            runFor(50);
        }
        assertTrue(events.toString(), events.contains("error"));
        manager.destroy();
    }
}
