package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;

/**
 * Forwarding feed videos to a chat (the video feed's forward to several picked chats): both videos
 * of the channel arrive in Bea's chat in their order; "hide captions" drops the captions but keeps
 * the videos, and "from my name" drops the forward header.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardVideosTest {

    private static ArrayList<TLRPC.Message> history(MessengerServer server, TLRPC.InputPeer peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = peer;
        req.limit = 50;
        return ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages;
    }

    @Test
    public void videosArriveWithOrWithoutCaptionsAndHeader() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        int account = UserConfig.selectedAccount;
        MessagesController controller = MessagesController.getInstance(account);
        controller.loadDialogs(0, 0, 50, false);
        long end = System.currentTimeMillis() + 5000;
        while ((controller.getChat(3001L) == null || controller.getUser(1002L) == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ArrayList<MessageObject> videos = new ArrayList<>();
        for (TLRPC.Message message : history(server, controller.getInputPeer(-3001L))) {
            if (message.media != null) {
                videos.add(0, new MessageObject(account, message, false));
            }
        }
        assertEquals(2, videos.size());
        int before = history(server, controller.getInputPeer(1002L)).size();

        SendMessagesHelper.getInstance(account).sendMessage(videos, 1002L, false, false, true, 0, 0L);
        SendMessagesHelper.getInstance(account).sendMessage(videos, 1002L, true, true, true, 0, 0L);
        end = System.currentTimeMillis() + 5000;
        while (history(server, controller.getInputPeer(1002L)).size() < before + 4 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ArrayList<TLRPC.Message> chat = history(server, controller.getInputPeer(1002L));
        assertEquals(before + 4, chat.size());
        // Newest first: the second forward (no captions, no header), then the first one.
        assertEquals("", chat.get(0).message);
        assertNull(chat.get(0).fwd_from);
        assertNotNull(chat.get(1).media);
        assertEquals("Harbour webcam at sunrise", chat.get(2).message);
        assertEquals("Morning headlines in one minute", chat.get(3).message);
        assertNotNull(chat.get(3).fwd_from);
        assertTrue(chat.get(2).media != null && chat.get(0).media != null);
    }
}
