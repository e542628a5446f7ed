package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Play, pause, resume, seek and playlist advance of audio messages over Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() {
        MediaController.getInstance().cleanupPlayer(false, true);
    }

    private MessageObject voice(int id, int durationMs) throws Exception {
        File file = folder.newFile("voice" + id + ".ogg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = id;
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = 1002;
        message.peer_id = peer;
        message.dialog_id = 1002;
        message.media = new TLRPC.TL_messageMediaDocument();
        message.media.document = new TLRPC.TL_document();
        message.attachPath = file.getAbsolutePath();
        return new MessageObject(0, message, false);
    }

    @Test
    public void pauseResumeSeekAndThePlaylistMovesOnWhenATrackEnds() throws Exception {
        MediaController controller = MediaController.getInstance();
        MessageObject first = voice(7, 1000);
        MessageObject second = voice(8, 1000);

        assertTrue(controller.playMessage(first));
        assertTrue(controller.isPlayingMessage(first));
        assertFalse(controller.isPlayingMessage(second));
        assertFalse(controller.isMessagePaused());

        assertTrue(controller.pauseMessage(first));
        assertTrue(controller.isMessagePaused());
        assertFalse(controller.pauseMessage(second));
        assertTrue(controller.playMessage(first));
        assertFalse(controller.isMessagePaused());

        assertTrue(controller.seekToProgress(first, 0.5f));
        assertEquals(0.5f, first.audioProgress, 0.001f);
        assertFalse(controller.seekToProgress(second, 0.5f));

        ArrayList<MessageObject> list = new ArrayList<>();
        list.add(first);
        list.add(second);
        controller.setPlaylistWithReportPage(list, first, null, 1);
        // The first track plays out its remaining half second, then the second one starts.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isPlayingMessage(second));
        assertSame(second, controller.getPlayingMessageObject());

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertNull(controller.getPlayingMessageObject());
        assertTrue(controller.isMessagePaused());
    }
}
