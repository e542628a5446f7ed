package com.lanmerex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.nio.file.Files;

/**
 * The record sheet's waveform (RecordWaveTipView): a drag on it, handed on by
 * WaveformSeekBarDelegate, seeks the recording being previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekBarWaveformViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() {
        MediaController.getInstance().cleanupPlayer(false, true);
    }

    @Test
    public void dragOnTheWaveSeeksThePreview() throws Exception {
        File file = folder.newFile("voice.ogg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.out = true;
        message.peer_id = new TLRPC.TL_peerUser();
        message.media = new TLRPC.TL_messageMediaDocument();
        message.media.document = new TLRPC.TL_document();
        message.attachPath = file.getAbsolutePath();
        MessageObject preview = new MessageObject(0, message, false);
        assertTrue(MediaController.getInstance().playMessage(preview));

        SeekBarWaveformView wave = new SeekBarWaveformView(RuntimeEnvironment.getApplication());
        wave.setWaveform(new byte[20]);
        wave.setAudioToSendMessageObject(preview);
        wave.layout(0, 0, 400, 40);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 300, 20, 0);
            assertTrue(wave.onTouchEvent(event));
            event.recycle();
        }
        assertEquals(0.75f, preview.audioProgress, 0.001f);
        assertEquals(6, MediaController.getInstance().getPlayingMessageObject().audioProgressSec);
    }
}
