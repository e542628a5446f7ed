package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.SQLite.SQLiteCursor;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A channel's history from the server stand-in lands in the account's SQLite tables and reads back. */
@RunWith(RobolectricTestRunner.class)
public class MessagesStorageDatabaseTest {

    @Test
    public void loadedHistoryIsStoredAsRowsThatDeserialize() throws Exception {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        MessagesController controller = MessagesController.getInstance(1);
        MessagesStorage storage = MessagesStorage.getInstance(1);
        controller.loadDialogs(0, 0, 50, false);
        long end = System.nanoTime() + 5_000_000_000L;
        while (controller.getChat(3001L) == null) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        controller.loadMessages(-3001, 0, false, 50, 0, 0, false, 0, ConnectionsManager.generateClassGuid(), 0, 0, 0, 0, 0, 0, 0, 0, false, 0, false);
        int rows = 0;
        while (rows < 4) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            drain(storage);
            SQLiteCursor count = storage.getDatabase().queryFinalized("SELECT COUNT(*) FROM messages_v2 WHERE uid = ? AND is_channel = ?", -3001L, 3001L);
            count.next();
            rows = count.intValue(0);
            count.dispose();
        }

        SQLiteCursor cursor = storage.getDatabase().queryFinalized("SELECT data, mid, date FROM messages_v2 WHERE uid = ? ORDER BY mid DESC", -3001L);
        while (cursor.next()) {
            NativeByteBuffer data = cursor.byteBufferValue(0);
            TLRPC.Message message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false);
            assertEquals(cursor.intValue(1), message.id);
            assertEquals(cursor.intValue(2), message.date);
            assertEquals(3001, message.peer_id.channel_id);
            assertFalse(message.message == null || message.message.isEmpty());
        }
        cursor.dispose();

        // The channel joins its dialog row, which points at its newest message.
        SQLiteCursor chats = storage.getDatabase().queryFinalized("SELECT m.uid, m.data, r.last_mid FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid WHERE m.uid = 3001");
        assertTrue(chats.next());
        NativeByteBuffer chatData = chats.byteBufferValue(1);
        TLRPC.Chat chat = TLRPC.Chat.TLdeserialize(chatData, chatData.readInt32(false), false, true);
        assertEquals("Daily news", chat.title);
        assertEquals(controller.getDialog(-3001).top_message, chats.intValue(2));
        chats.dispose();
        assertEquals("Weather: sunny weekend ahead", storage.getMessage(-3001, 4).message);
    }

    private static void drain(MessagesStorage storage) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        storage.getStorageQueue().postRunnable(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }
}
