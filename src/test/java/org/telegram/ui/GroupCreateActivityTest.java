package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.SettingsScreensTestUtil.findText;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A new group is made from picked contacts (messages.createChat) and opens as a chat; its profile's
 * "Add Members" sheet (InviteMembersBottomSheet) lists only contacts not yet in it and adds the picked one (messages.addChatUser); a
 * long press on a member removes it (messages.deleteChatUser). The picker's search finds people
 * beyond the contacts (contacts.search).
 * The per-chat notification screen mutes for a while and tells its delegate about a reset. A user's
 * profile shares the user's t.me link to a chat picked.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupCreateActivityTest {

    private org.telegram.tgnet.server.MessengerServer server;

    @Before
    public void setUp() {
        server = SettingsScreensTestUtil.freshServer();
    }

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    /** The list's row showing text, built again first (users may reach MessagesController after the contacts). */
    static UItem row(UniversalFragment screen, String text) {
        screen.listView.adapter.update(false);
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        return null;
    }

    private static void click(UniversalFragment screen, String text) {
        screen.onClick(row(screen, text), null, 0, 0, 0);
        idle(100);
    }

    @Test
    public void newGroupThenAddMemberFromProfile() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupCreateActivity picker = new GroupCreateActivity(new Bundle());
        activity.presentFragment(picker);
        assertTrue(waitFor(() -> row(picker, "Bea Lindqvist") != null));
        click(picker, "Bea Lindqvist");
        // no name yet: nothing is sent
        click(picker, "Create group");
        assertSame(picker, activity.getLastFragment());
        ((EditText) findEditText(picker.getFragmentView())).setText("Book club");
        click(picker, "Create group");
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        long dialogId = chat.getDialogId();
        assertTrue(dialogId < 0);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> "Group «Book club» created".contentEquals(m.messageText))));
        assertTrue(waitFor(() -> chat.getMessagesController().dialogMessage.get(dialogId) != null // the chat list's last-message line
                && "Group «Book club» created".contentEquals(chat.getMessagesController().dialogMessage.get(dialogId).get(0).messageText)));

        ProfileActivity profile = ProfileActivity.of(dialogId);
        activity.presentFragment(profile);
        assertTrue(waitFor(() -> profile.members.size() == 2));
        int addRow = profile.rows.size() - 1;
        assertEquals(ProfileActivity.ROW_ADD_MEMBERS, profile.rows.get(addRow).type);
        ProfileActivity.onListItemClick(profile, activity, dialogId, null, addRow, 0, 0);
        org.telegram.ui.Components.InviteMembersBottomSheet adder = (org.telegram.ui.Components.InviteMembersBottomSheet) profile.getVisibleDialog();
        assertTrue(waitFor(() -> findText(adder.listView, "Chen Wei") != null));
        assertNotNull(findText(adder.listView, "Invite Link")); // the creator may hand out the link
        assertNull(findText(adder.listView, "Bea Lindqvist")); // already a member
        // the search adds people who are no contacts, found by the server
        adder.searchField.setText("dara");
        assertTrue(waitFor(() -> findText(adder.listView, "Dara Okafor") != null && findText(adder.listView, "Chen Wei") == null));
        adder.searchField.setText("chen");
        assertTrue(waitFor(() -> findText(adder.listView, "Chen Wei") != null));
        View chenCell = (View) findText(adder.listView, "Chen Wei").getParent();
        org.telegram.ui.Components.InviteMembersBottomSheet.onItemClicked(adder, -dialogId, profile, null, activity, chenCell, adder.listView.getChildAdapterPosition(chenCell));
        adder.addButton.performClick();
        assertTrue(waitFor(() -> profile.getVisibleDialog() == null && profile.members.contains(1003L)));
        assertEquals("3 members", profile.getStatusText());

        // the creator removes a member: a long press on the row, then Remove (messages.deleteChatUser)
        int chenRow = -1;
        for (int i = 0; i < profile.rows.size(); i++) {
            if (profile.rows.get(i).userId == 1003L) {
                chenRow = i;
            }
        }
        assertFalse(ProfileActivity.onListItemLongClick(profile, 0));
        assertTrue(ProfileActivity.onListItemLongClick(profile, chenRow));
        ((org.telegram.ui.ActionBar.AlertDialog) profile.getVisibleDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !profile.members.contains(1003L) && profile.members.size() == 2));

        // Bea too: the creator is left alone, "1 member"
        int beaRow = -1;
        for (int i = 0; i < profile.rows.size(); i++) {
            if (profile.rows.get(i).userId == 1002L) {
                beaRow = i;
            }
        }
        assertTrue(ProfileActivity.onListItemLongClick(profile, beaRow));
        ((org.telegram.ui.ActionBar.AlertDialog) profile.getVisibleDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> profile.members.size() == 1));
        assertEquals("1 member", profile.getStatusText());
    }

    @Test
    public void notificationsMuteForAWhileAndResetTellsDelegate() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(1003L));
        ((ChatActivity) activity.getLastFragment()).getActionBar().getTitleTextView().performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ProfileActivity));
        // the bell in the profile's action bar
        findByDescription(activity.getLastFragment().getActionBar(), "Notification settings").performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ProfileNotificationsActivity));
        ProfileNotificationsActivity screen = (ProfileNotificationsActivity) activity.getLastFragment();
        long[] removed = {0};
        NotificationsSettingsActivity.NotificationException[] created = {null};
        screen.setDelegate(new ProfileNotificationsActivity.ProfileNotificationsActivityDelegate() {
            @Override
            public void didCreateNewException(NotificationsSettingsActivity.NotificationException exception) {
                created[0] = exception;
            }

            @Override
            public void didRemoveException(long did) {
                removed[0] = did;
            }
        });
        MessagesController messages = MessagesController.getInstance(0);
        click(screen, "8 hours");
        assertTrue(messages.isDialogMuted(1003L, 0));
        click(screen, "Reset to default");
        assertFalse(messages.isDialogMuted(1003L, 0));
        activity.onBackPressed();
        idle(400);
        assertEquals(1003L, removed[0]);
        assertNull(created[0]);
    }

    @Test
    public void searchPicksSomeoneBeyondContacts() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupCreateActivity picker = new GroupCreateActivity(new Bundle());
        activity.presentFragment(picker);
        assertTrue(waitFor(() -> row(picker, "Bea Lindqvist") != null));
        assertNull(row(picker, "Dara Okafor"));
        picker.searchAdapter.search("okaf");
        assertTrue(waitFor(() -> row(picker, "Dara Okafor") != null));
        assertNull(row(picker, "Bea Lindqvist"));
        click(picker, "Dara Okafor");
        ((EditText) findEditText(picker.getFragmentView())).setText("Garden");
        click(picker, "Create group");
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        org.telegram.tgnet.TLRPC.TL_messages_getFullChat req = new org.telegram.tgnet.TLRPC.TL_messages_getFullChat();
        req.chat_id = -((ChatActivity) activity.getLastFragment()).getDialogId();
        org.telegram.tgnet.TLRPC.TL_chatFull full = (org.telegram.tgnet.TLRPC.TL_chatFull) ((org.telegram.tgnet.TLRPC.TL_messages_chatFull) server.handleRequest(0, req)).full_chat;
        assertEquals(1004L, full.participants.participants.get(1).user_id);
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void profileShareSendsLinkToPickedChat() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(waitFor(() -> MessagesController.getInstance(0).getUser(1002L) != null));
        activity.presentFragment(ProfileActivity.of(1002L));
        idle(100);
        findByDescription(activity.getLastFragment().getActionBar(), "Share").performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof DialogsActivity));
        ((DialogsActivity) activity.getLastFragment()).didSelectDialog(1003L);
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        assertEquals(1003L, ((ChatActivity) activity.getLastFragment()).getDialogId());
        org.telegram.tgnet.TLRPC.TL_messages_getHistory req = new org.telegram.tgnet.TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(1003L);
        req.limit = 1;
        assertTrue(waitFor(() -> "https://t.me/bea".equals(((org.telegram.tgnet.TLRPC.messages_Messages) server.handleRequest(0, req)).messages.get(0).message)));
        activity.getActionBarLayout().removeAllFragments();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 500; a++) {
            idle(16);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View findByDescription(View view, String text) {
        if (view.isShown() && text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(a), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                View found = findEditText(((ViewGroup) view).getChildAt(a));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
