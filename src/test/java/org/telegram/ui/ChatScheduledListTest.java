package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

/**
 * A chat with scheduled messages shows their count at the top; the bar opens their list, where
 * Send now sends one into the chat and Delete drops another, and the bar then hides.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScheduledListTest {

    private static void schedule(MessengerServer server, TLRPC.InputPeer peer, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = peer;
        req.message = text;
        req.random_id = text.hashCode();
        req.schedule_date = (int) (System.currentTimeMillis() / 1000) + 3600;
        server.handleRequest(0, req);
    }

    private static void menuItem(View root, String message, String item) {
        findText(root, message).performLongClick();
        SettingsScreensTestUtil.idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    @Test
    public void barOpensTheScheduledListWhereMessagesAreSentNowOrDeleted() throws Exception {
        backend.server.BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try {
            TLRPC.TL_messages_getScheduledMessages held = new TLRPC.TL_messages_getScheduledMessages();
            held.peer = MessagesController.getInstance(0).getInputPeer(1002L);
            schedule(server, held.peer, "Lunch at noon");
            schedule(server, held.peer, "Dinner at eight");
            ChatActivity chat = ChatActivity.of(1002L);
            activity.presentFragment(chat);
            View root = activity.getWindow().getDecorView();
            assertTrue(waitFor(() -> findText(root, "Scheduled messages: 2") != null));

            findText(root, "Scheduled messages: 2").performClick();
            assertTrue(waitFor(() -> findText(root, "Lunch at noon") != null && findText(root, "Dinner at eight") != null));
            ChatActivity list = (ChatActivity) activity.getActionBarLayout().getLastFragment();
            assertNotNull(findText(root, "Scheduled messages"));

            menuItem(root, "Lunch at noon", "Send now");
            assertTrue(waitFor(() -> findText(list.getFragmentView(), "Lunch at noon") == null));
            assertTrue(chat.messages.stream().anyMatch(m -> "Lunch at noon".contentEquals(m.messageText)));

            menuItem(root, "Dinner at eight", "Delete");
            assertTrue(waitFor(() -> list.messages.isEmpty()));
            assertEquals(0, ((TLRPC.messages_Messages) server.handleRequest(0, held)).messages.size());

            list.finishFragment();
            assertTrue(waitFor(() -> findText(root, "Scheduled messages: 0") != null));
            assertEquals(View.GONE, findText(root, "Scheduled messages: 0").getVisibility());
            assertNotNull(findText(root, "Lunch at noon"));
        } finally {
            activity.getActionBarLayout().removeAllFragments();
            SettingsScreensTestUtil.restoreServer();
        }
    }
}
