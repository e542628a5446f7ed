package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.shadows.ToneMicrophone;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.util.ArrayList;

/**
 * A voice message recorded through MediaController (AudioRecordingSession over the microphone and
 * the recorder library's stand-in) comes back with audioDidSent as a voice document; a cancelled or
 * too short recording brings nothing back and leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {

    private final ArrayList<Object[]> sent = new ArrayList<>();
    private final NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> sent.add(args);

    private void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    @Before
    public void microphone() {
        ShadowAudioRecord.setSource(new ToneMicrophone());
    }

    private File voiceFolder() {
        return new File(ApplicationLoader.applicationContext.getCacheDir(), "voice");
    }

    @Test
    public void aRecordingComesBackAsAVoiceDocument() throws Exception {
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.audioDidSent);
        MediaController controller = MediaController.getInstance();
        controller.startRecording(0, 1002, null, null, null, 42, true, null, 0);
        runFor(1500);
        controller.stopRecording(1, true, 0, false);
        runFor(800);

        assertEquals(1, sent.size());
        assertEquals(42, sent.get(0)[0]);
        TLRPC.TL_document document = (TLRPC.TL_document) sent.get(0)[1];
        File file = new File((String) sent.get(0)[2]);
        assertTrue(file.length() > 44);
        assertEquals(file.length(), document.size);
        TLRPC.DocumentAttribute audio = document.attributes.get(0);
        assertTrue(audio.voice);
        assertTrue("duration " + audio.duration, audio.duration >= 0.7);
        assertNotNull(audio.waveform);
    }

    @Test
    public void cancelledOrTooShortRecordingsBringNothingBack() throws Exception {
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.audioDidSent);
        MediaController controller = MediaController.getInstance();
        controller.startRecording(0, 1002, null, null, null, 7, true, null, 0);
        runFor(1000);
        controller.stopRecording(0, true, 0, false);
        runFor(500);
        assertTrue(sent.isEmpty());
        File[] left = voiceFolder().listFiles();
        assertTrue(left == null || left.length == 0);

        controller.startRecording(0, 1002, null, null, null, 8, true, null, 0);
        controller.stopRecording(1, true, 0, false);
        runFor(500);
        assertTrue(sent.isEmpty());
    }
    @Test
    public void aPausedRecordingGoesOnFromWhatWasKept() throws Exception {
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.audioDidSent);
        MediaController controller = MediaController.getInstance();
        controller.startRecording(0, 1002, null, null, null, 9, true, null, 0);
        runFor(1000);
        controller.toggleRecordingPause(false);
        runFor(500);
        // The pause hands the recording so far over, as its own file.
        assertEquals(1, sent.size());
        File paused = new File((String) sent.get(0)[2]);
        assertTrue(paused.length() > 44);
        double pausedSeconds = ((TLRPC.TL_document) sent.get(0)[1]).attributes.get(0).duration;
        assertTrue("duration " + pausedSeconds, pausedSeconds >= 0.7 && pausedSeconds < 1.6);
        controller.toggleRecordingPause(false);
        runFor(1000);
        assertTrue(!paused.exists());
        controller.stopRecording(1, true, 0, false);
        runFor(800);

        assertEquals(2, sent.size());
        double seconds = ((TLRPC.TL_document) sent.get(1)[1]).attributes.get(0).duration;
        assertTrue("duration " + seconds, seconds >= 1.7 && seconds < 2.6);
    }
}
