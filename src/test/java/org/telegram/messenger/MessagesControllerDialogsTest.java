package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Dialogs, history and sending as MessagesController keeps them from the server stand-in's seeded account. */
@RunWith(RobolectricTestRunner.class)
public class MessagesControllerDialogsTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void freshServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    @Test
    public void dialogsComeNewestFirstWithTheirUsersAndTopMessages() throws Exception {
        MessagesController controller = MessagesController.getInstance(2);
        controller.loadDialogs(0, 0, 50, false);
        await(() -> !controller.allDialogs.isEmpty() && !controller.loadingDialogs);

        ArrayList<TLRPC.Dialog> dialogs = controller.getDialogs(0);
        assertEquals(10, dialogs.size());
        // Newest top message first: the channel's weather post, then the group, then Chen, then Bea.
        assertEquals(-3001, dialogs.get(0).id);
        assertEquals(-2001, dialogs.get(1).id);
        assertEquals(1003, dialogs.get(2).id);
        assertEquals(1002, dialogs.get(3).id);
        assertEquals("Bea", controller.getUser(1002L).first_name);
        assertNotNull(controller.getChat(3001L));
        assertEquals("I booked the tickets", controller.dialogMessage.get(-2001).get(0).messageText.toString());

        // A message sent to Bea makes hers the newest dialog, with the sent text on top under the
        // next id of the private and group message sequence (the seed ends at 11).
        SendMessagesHelper.getInstance(2).sendMessage(SendMessagesHelper.SendMessageParams.of("See you there", 1002));
        await(() -> controller.getDialogs(0).get(0).id == 1002);
        MessageObject top = controller.dialogMessage.get(1002).get(0);
        assertEquals("See you there", top.messageText.toString());
        assertEquals(12, top.getId());
    }

    @Test
    public void historyPageArrivesForItsGuidOnly() throws Exception {
        MessagesController controller = MessagesController.getInstance(3);
        int guid = ConnectionsManager.generateClassGuid();
        AtomicReference<Object[]> loaded = new AtomicReference<>();
        NotificationCenter.getInstance(3).addObserver((id, account, args) -> {
            if ((Integer) args[10] == guid) {
                loaded.set(args);
            }
        }, NotificationCenter.messagesDidLoad);
        controller.loadMessages(-2001, 0, false, 1, 0, 0, false, 0, guid, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, false);
        await(() -> loaded.get() != null);

        Object[] args = loaded.get();
        assertEquals(-2001L, args[0]);
        assertEquals(2, args[1]);
        @SuppressWarnings("unchecked")
        ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[2];
        // One of two messages was asked for: the newest, and the end is not reached.
        assertEquals(1, messages.size());
        assertEquals(5, messages.get(0).getId());
        assertEquals(false, args[9]);
    }
}
