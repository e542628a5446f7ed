package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.DeleteMessagesBottomSheet;

import java.util.ArrayList;

/**
 * The selection's Delete in a chat opens DeleteMessagesBottomSheet; its Delete row deletes on the
 * server. For the group's creator the sheet also deletes all of a member's messages and removes
 * the member.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessagesSheetTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        SettingsScreensTestUtil.restoreServer();
        MessagesController.getInstance(0).loadDialogs(0, 0, 100, false);
        SettingsScreensTestUtil.idle();
    }

    /** Opens the group, selects the message through its menu, taps the selection's Delete. */
    private DeleteMessagesBottomSheet openSheet(String text) throws Exception {
        backend.server.BackendServer.start();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(-2001L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), text) != null));
        findText(chat.getFragmentView(), text).performLongClick();
        findText(((AlertDialog) chat.getVisibleDialog()).getWindow().getDecorView(), "Select").performClick();
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(12);
        SettingsScreensTestUtil.idle();
        return (DeleteMessagesBottomSheet) chat.getVisibleDialog();
    }

    private static void clickRow(DeleteMessagesBottomSheet sheet, String text) {
        for (int i = 0; i < sheet.listView.getChildCount(); i++) {
            View row = sheet.listView.getChildAt(i);
            if (findText(row, text) != null) {
                DeleteMessagesBottomSheet.onListItemClick(sheet, row, sheet.listView.getChildAdapterPosition(row), 0, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static ArrayList<TLRPC.Message> history(MessengerServer server) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(-2001L);
        req.limit = 100;
        return ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages;
    }

    @Test
    public void selectionDeleteDeletesOnTheServer() throws Exception {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        DeleteMessagesBottomSheet sheet = openSheet("Train leaves at 9:15");
        SettingsScreensTestUtil.idle();
        // a member's message from long ago: no "for everyone", no member options
        assertEquals(1, sheet.listView.getAdapter().getItemCount());
        clickRow(sheet, "Delete");
        assertTrue(waitFor(() -> history(server).stream().noneMatch(m -> m.id == 4)));
        assertTrue(history(server).stream().anyMatch(m -> m.id == 5));
    }

    @Test
    public void creatorDeletesAllFromAMemberAndRemovesIt() throws Exception {
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        seed.chats.stream().filter(c -> c.id == 2001).findFirst().get().creator = true;
        MessengerServer.AccountSeed.SeedMessage older = new MessengerServer.AccountSeed.SeedMessage();
        older.peer = "chat:2001";
        older.id = 3;
        older.from = 1003;
        older.date = 1765801000;
        older.text = "Who has the map?";
        seed.messages.add(older);
        MessengerServer server = new MessengerServer(seed);
        ConnectionsManager.setRequestHandler(server);

        DeleteMessagesBottomSheet sheet = openSheet("I booked the tickets");
        SettingsScreensTestUtil.idle();
        assertNotNull(findText(sheet.listView, "Also delete for all members"));
        clickRow(sheet, "Delete all from Chen");
        clickRow(sheet, "Remove Chen from the group");
        clickRow(sheet, "Delete");
        assertTrue(waitFor(() -> history(server).stream().noneMatch(m -> m.from_id != null && m.from_id.user_id == 1003)));
        assertTrue(history(server).stream().anyMatch(m -> m.id == 4));
        TLRPC.TL_messages_deleteChatUser again = new TLRPC.TL_messages_deleteChatUser();
        again.chat_id = 2001;
        again.user_id = MessagesController.getInstance(0).getInputUser(1003);
        assertFalse(server.handleRequest(0, again) instanceof TLRPC.Updates);
    }

    @Test
    public void deleteAllFromAMemberReachesPastTheFirstHundred() throws Exception {
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        seed.chats.stream().filter(c -> c.id == 2001).findFirst().get().creator = true;
        for (int i = 0; i < 120; i++) {
            MessengerServer.AccountSeed.SeedMessage m = new MessengerServer.AccountSeed.SeedMessage();
            m.peer = "chat:2001";
            m.id = 1000 + i;
            m.from = 1003;
            m.date = 1765803000 + i;
            m.text = "Note " + i;
            seed.messages.add(m);
        }
        MessengerServer server = new MessengerServer(seed);
        ConnectionsManager.setRequestHandler(server);

        DeleteMessagesBottomSheet sheet = openSheet("Note 119");
        SettingsScreensTestUtil.idle();
        clickRow(sheet, "Delete all from Chen");
        clickRow(sheet, "Delete");
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(-2001L);
        req.limit = 500;
        assertTrue(waitFor(() -> ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages.stream().noneMatch(m -> m.from_id != null && m.from_id.user_id == 1003)));
        assertTrue(history(server).stream().anyMatch(m -> m.id == 4));
    }

    @Test
    public void ownRecentMessageIsDeletedForEveryone() throws Exception {
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        MessengerServer.AccountSeed.SeedMessage own = new MessengerServer.AccountSeed.SeedMessage();
        own.peer = "chat:2001";
        own.id = 6;
        own.from = 1001;
        own.date = (int) (System.currentTimeMillis() / 1000) - 60;
        own.text = "See you at the station";
        seed.messages.add(own);
        ConnectionsManager.setRequestHandler(new MessengerServer(seed));
        DeleteMessagesBottomSheet sheet = openSheet("See you at the station");
        SettingsScreensTestUtil.idle();
        // a member's own message within the revoke time limit may go for everyone
        assertNotNull(findText(sheet.listView, "Also delete for all members"));
        assertEquals(2, sheet.listView.getAdapter().getItemCount());
    }
}
