package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.UItem;

/**
 * A channel the account created: its profile's Edit renames it (channels.editTitle) and the chat
 * list shows the new name; its administrators list names a found user admin with the rights picked
 * (channels.editAdmin); its type screen gives it a public link, refusing one already taken.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatEditActivityTest {

    private MessengerServer server;
    private LaunchActivity activity;
    private long chatId;

    @Before
    public void setUp() {
        server = SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC.TL_channels_createChannel create = new TLRPC.TL_channels_createChannel();
        create.title = "Harbour notes";
        create.broadcast = true;
        TLRPC.Updates created = (TLRPC.Updates) server.handleRequest(0, create);
        chatId = created.chats.get(0).id;
        MessagesController.getInstance(0).processUpdates(created, false);
        assertTrue(waitFor(() -> MessagesController.getInstance(0).getChat(chatId) != null));
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    private static void click(org.telegram.ui.Components.UniversalFragment screen, String text) {
        UItem item = GroupCreateActivityTest.row(screen, text);
        assertNotNull(text, item);
        screen.onClick(item, null, 0, 0, 0);
    }

    @Test
    public void editedTitleShowsInChatList() {
        Bundle chatArgs = new Bundle();
        chatArgs.putLong("chat_id", chatId);
        ChatActivity chat = new ChatActivity(chatArgs);
        activity.presentFragment(chat);
        ProfileActivity profile = ProfileActivity.of(-chatId);
        activity.presentFragment(profile);
        assertTrue(waitFor(() -> profile.rows.stream().anyMatch(r -> r.type == ProfileActivity.ROW_ADMINS)));
        new ProfileMenuHandler(profile).onItemClick(ProfileMenuHandler.MENU_EDIT);
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatEditActivity));
        ChatEditActivity edit = (ChatEditActivity) activity.getLastFragment();
        edit.nameField.setText("Harbour log");
        edit.descriptionField.setText("Ships in and out");
        edit.save();
        assertTrue(waitFor(() -> activity.getLastFragment() == profile));
        profile.finishFragment(); // back in the open chat: its header names the channel anew
        assertTrue(waitFor(() -> "Harbour log".contentEquals(chat.getActionBar().getTitleTextView().getText())));

        activity.presentFragment(new DialogsActivity(new Bundle()));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Harbour log") != null));
        TLRPC.TL_channels_getFullChannel full = new TLRPC.TL_channels_getFullChannel();
        full.channel = MessagesController.getInstance(0).getInputChannel(chatId);
        assertEquals("Ships in and out", ((TLRPC.TL_messages_chatFull) server.handleRequest(0, full)).full_chat.about);
    }

    @Test
    public void adminNamedFromAdministratorsListKeepsItsRights() {
        ChatUsersActivity admins = new ChatUsersActivity(chatId, ChatUsersActivity.TYPE_ADMIN);
        activity.presentFragment(admins);
        assertTrue(waitFor(() -> GroupCreateActivityTest.row(admins, "Alex Morgan") != null));
        admins.searchAdapter.search("bea");
        assertTrue(waitFor(() -> GroupCreateActivityTest.row(admins, "Bea Lindqvist") != null));
        click(admins, "Bea Lindqvist");
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatRightsEditActivity));
        ChatRightsEditActivity rights = (ChatRightsEditActivity) activity.getLastFragment();
        click(rights, "Add new admins");
        click(rights, "Post messages");
        rights.rankField.setText("Editor");
        rights.done(true);

        assertTrue(waitFor(() -> admins.participants.get(1002L) instanceof TLRPC.TL_channelParticipantAdmin));
        assertEquals("Editor", GroupCreateActivityTest.row(admins, "Bea Lindqvist").subtext);
        admins.searchAdapter.search("");
        ChatUsersActivity.ListAdapter.onAdapterOptionSelected(admins.listAdapter, 0); // the members list holds the admins too
        assertNotNull(GroupCreateActivityTest.row(admins, "Alex Morgan"));
        assertNotNull(GroupCreateActivityTest.row(admins, "Bea Lindqvist"));
        TLRPC.TL_channels_getParticipants req = new TLRPC.TL_channels_getParticipants();
        req.channel = MessagesController.getInstance(0).getInputChannel(chatId);
        req.filter = new TLRPC.TL_channelParticipantsAdmins();
        TLRPC.TL_channelParticipantAdmin kept = (TLRPC.TL_channelParticipantAdmin) ((TLRPC.TL_channels_channelParticipants) server.handleRequest(0, req)).participants.get(1);
        assertEquals(1002L, kept.user_id);
        assertTrue(kept.admin_rights.add_admins && !kept.admin_rights.post_messages && kept.admin_rights.delete_messages);
    }

    @Test
    public void publicLinkTakenIsRefusedFreeOneIsSet() {
        Bundle args = new Bundle();
        args.putLong("chat_id", chatId);
        ChatEditTypeActivity type = new ChatEditTypeActivity(args);
        activity.presentFragment(type);
        assertTrue(waitFor(() -> type.listView != null));
        click(type, "Public");
        type.usernameField.setText("gardeners");
        type.save();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "An error occurred.\nUSERNAME_OCCUPIED") != null));
        ShadowDialog.getLatestDialog().dismiss();

        type.usernameField.setText("harbournotes");
        type.save();
        assertTrue(waitFor(() -> activity.getLastFragment() != type));
        TLRPC.TL_contacts_resolveUsername resolve = new TLRPC.TL_contacts_resolveUsername();
        resolve.username = "harbournotes";
        assertEquals(chatId, ((TLRPC.TL_contacts_resolvedPeer) server.handleRequest(0, resolve)).peer.channel_id);
    }

    @Test
    public void supergroupLinkedAsDiscussion() {
        MessagesController controller = MessagesController.getInstance(0);
        activity.presentFragment(new DialogsActivity(new Bundle()));
        assertTrue(waitFor(() -> controller.getDialog(-3010L) != null && !controller.loadingDialogs));
        TLRPC.TL_channels_getFullChannel full = new TLRPC.TL_channels_getFullChannel();
        full.channel = controller.getInputChannel(chatId);
        controller.putChatFull(((TLRPC.TL_messages_chatFull) server.handleRequest(0, full)).full_chat); // as the edit screen loaded it
        Bundle args = new Bundle();
        args.putLong("chat_id", chatId);
        ChatLinkActivity link = new ChatLinkActivity(args);
        activity.presentFragment(link);
        assertTrue(waitFor(() -> link.listView != null && GroupCreateActivityTest.row(link, "Short clips") != null));
        click(link, "Short clips");
        assertTrue(waitFor(() -> ((TLRPC.TL_messages_chatFull) server.handleRequest(0, full)).full_chat.linked_chat_id == 3010L
                && GroupCreateActivityTest.row(link, "Unlink group") != null));
    }

    /** The header menu's Recent actions (for the channel's creator) lists what was changed, newest first. */
    @Test
    public void recentActionsListTheChannelsEdits() {
        TLRPC.TL_channels_editTitle rename = new TLRPC.TL_channels_editTitle();
        rename.channel = MessagesController.getInstance(0).getInputChannel(chatId);
        rename.title = "Harbour log";
        server.handleRequest(0, rename);
        Bundle chatArgs = new Bundle();
        chatArgs.putLong("chat_id", chatId);
        ChatActivity chat = new ChatActivity(chatArgs);
        activity.presentFragment(chat);
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(ChatActivity.MENU_ADMIN_LOG);
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChannelAdminLogActivity));
        ChannelAdminLogActivity log = (ChannelAdminLogActivity) activity.getLastFragment();
        assertTrue(waitFor(() -> GroupCreateActivityTest.row(log, "Alex Morgan: changed the title to \"Harbour log\"") != null));
    }
}
