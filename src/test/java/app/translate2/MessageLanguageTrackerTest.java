package app.translate2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The chat's language (the pre-translation falls back to it) is the one most incoming messages are
 * detected in; own messages and a message seen twice don't count.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLanguageTrackerTest {

    private static MessageObject message(int id, String text, boolean out) {
        TLRPC.TL_message m = new TLRPC.TL_message();
        m.id = id;
        m.message = text;
        m.out = out;
        m.peer_id = new TLRPC.TL_peerUser();
        m.peer_id.user_id = 4242;
        return new MessageObject(0, m, false);
    }

    /** Runs the detections (stage queue, then the main thread) until every message has its language. */
    private static void track(MessageObject... messages) throws InterruptedException {
        for (MessageObject m : messages) {
            MessageLanguageTracker.trackMessageLanguage(m, null, true);
        }
        for (int i = 0; i < 50; i++) {
            CountDownLatch stage = new CountDownLatch(1);
            Utilities.stageQueue.postRunnable(stage::countDown);
            stage.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (MessageObject m : messages) {
                done &= m.isOutOwner() || m.messageOwner.originalLanguage != null;
            }
            if (done) {
                return;
            }
        }
    }

    @Test
    public void theMostCommonIncomingLanguageIsTheChats() throws InterruptedException {
        MessageLanguageTracker.clearTracking();
        assertNull(MessageLanguageTracker.getLanguage(4242));
        MessageObject first = message(1, "Ich bin nicht da und du bist es auch nicht", false);
        track(first,
                message(2, "Das ist eine gute Idee, wir sind mit dir", false),
                message(3, "What is this and what are you doing", false),
                message(4, "This is what you have to do with it", true),
                message(5, "That is not what you are in this for", true));
        assertEquals("de", first.messageOwner.originalLanguage);
        assertEquals("de", MessageLanguageTracker.getLanguage(4242));
        assertEquals(3, MessageLanguageTracker.getSeenCount(4242));

        assertFalse(MessageLanguageTracker.trackMessageLanguage(first, null, true));
        assertEquals(3, MessageLanguageTracker.getSeenCount(4242));
        assertTrue(MessageLanguageTracker.resolveLanguage(4242, "de").equals("en"));
    }
}
