package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.app.Dialog;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.FiltersListBottomSheet;
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet;

import java.util.function.Predicate;

import app.chatfilter.ChatFilterManager;
import app.folder.ChatFolderManager;

/**
 * The folder sheet of an open chat (ChatFilterManager, ChatFolderManager): a folder that does not show the
 * chat takes it in (messages.updateDialogFilter), one that does lets it out, and a full folder refuses.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatFolderSheetTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    /** Taps the sheet's row naming the folder. */
    private static void pick(String row) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FiltersListBottomSheet && ShadowDialog.getLatestDialog().isShowing()));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row).performClick();
    }

    private static boolean serverFolder(MessengerServer server, Predicate<TLRPC.DialogFilter> test) {
        TLRPC.TL_messages_dialogFilters filters = (TLRPC.TL_messages_dialogFilters) server.handleRequest(0, new TLRPC.TL_messages_getDialogFilters());
        return filters.filters.stream().anyMatch(test);
    }

    private static boolean lists(java.util.ArrayList<TLRPC.InputPeer> peers) {
        return peers.stream().anyMatch(p -> p.chat_id == 2001L);
    }

    @Test
    public void sheetPutsTheChatInAFolderAndTakesItOut() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        MessagesController.DialogFilter friends = new MessagesController.DialogFilter();
        friends.id = 2;
        friends.name = "Friends";
        friends.flags = MessagesController.DIALOG_FILTER_FLAG_CONTACTS;
        controller.saveDialogFilter(friends, false);
        assertTrue(waitFor(() -> controller.dialogFiltersById.get(2) != null));
        Bundle args = new Bundle();
        args.putLong("chat_id", 2001L);
        ChatActivity chat = new ChatActivity(args);
        activity.presentFragment(chat);

        ChatFilterManager.INSTANCE.showFilterSheet(chat, -2001L);
        pick("Friends");
        assertTrue(waitFor(() -> serverFolder(server, f -> f.id == 2 && lists(f.include_peers))));
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "Chats added to Friends: 1") != null));

        ChatFolderManager.INSTANCE.showFilterSheet(chat, -2001L);
        pick("Friends  (remove)");
        assertTrue(waitFor(() -> serverFolder(server, f -> f.id == 2 && !lists(f.include_peers) && lists(f.exclude_peers))));

        controller.dialogFiltersChatsLimitDefault = 0;
        ChatFilterManager.INSTANCE.showFilterSheet(chat, -2001L);
        pick("Friends");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof LimitReachedBottomSheet));
        assertFalse(serverFolder(server, f -> lists(f.include_peers)));
    }
}
