package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;

/**
 * A long press on "Private Chats" opens the kind's exceptions; a chat picked with "Add an
 * Exception" and muted on its own screen joins the list, a group is not taken for private chats,
 * and "Delete All Exceptions" unmutes them again. The search lists the matching exceptions once,
 * then the server's chats of the kind, whose tap opens their notification screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsCustomSettingsActivityTest {

    private static int position(NotificationsCustomSettingsActivity screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item != null && item.text != null && text.contentEquals(item.text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void privateChatExceptionsAddAndDeleteAll() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        MessagesController.getMainSettings(0).edit().putInt("notify2_1002", 2).commit();
        NotificationsSettingsActivity settings = new NotificationsSettingsActivity();
        activity.presentFragment(settings);
        SettingsScreensTestUtil.idle();
        UItem privateRow = settings.listView.adapter.getItem(1);
        assertEquals("Private Chats", privateRow.text.toString());
        assertTrue(settings.onLongClick(privateRow, null, 1, 0, 0));
        SettingsScreensTestUtil.idle();
        NotificationsCustomSettingsActivity screen = (NotificationsCustomSettingsActivity) activity.getLastFragment();
        assertEquals(1, screen.getExceptions().size());
        assertEquals("Muted", screen.listView.adapter.getItem(position(screen, "Bea Lindqvist")).subtext.toString());

        NotificationsCustomSettingsActivity.onItemClick(screen, activity, null, position(screen, "Add an Exception"), 0, 0);
        SettingsScreensTestUtil.idle();
        DialogsActivity picker = (DialogsActivity) activity.getLastFragment();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> controller.getDialogs(0).stream().anyMatch(d -> d.id < 0)));
        picker.didSelectDialog(controller.getDialogs(0).stream().filter(d -> d.id < 0).findFirst().get().id);
        SettingsScreensTestUtil.idle();
        assertSame(picker, activity.getLastFragment());
        picker.didSelectDialog(1003L);
        SettingsScreensTestUtil.idle();
        ProfileNotificationsActivity chat = (ProfileNotificationsActivity) activity.getLastFragment();
        UItem enabled = chat.listView.adapter.getItem(0);
        chat.onClick(enabled, null, 0, 0, 0);
        assertTrue(controller.isDialogMuted(1003L, 0));
        activity.onBackPressed();
        SettingsScreensTestUtil.idle();
        assertSame(screen, activity.getLastFragment());
        assertEquals(2, screen.getExceptions().size());

        NotificationsCustomSettingsActivity.onItemClick(screen, activity, null, position(screen, "Delete All Exceptions"), 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.getExceptions().isEmpty());
        assertFalse(controller.isDialogMuted(1002L, 0));
        assertFalse(controller.isDialogMuted(1003L, 0));
    }

    private static long rows(NotificationsCustomSettingsActivity screen, String text) {
        return java.util.stream.IntStream.range(0, screen.listView.adapter.getItemCount())
                .filter(i -> text.contentEquals(String.valueOf(screen.listView.adapter.getItem(i).text))).count();
    }

    @Test
    public void searchListsExceptionsThenServerChatsOfTheKind() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController.getMainSettings(0).edit().putInt("notify2_1002", 2).commit();
        NotificationsCustomSettingsActivity screen = new NotificationsCustomSettingsActivity(0);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        screen.searchAdapter.search("Bea");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !screen.searchAdapter.searchAdapterHelper.isSearchInProgress()));
        assertEquals(1, rows(screen, "Bea Lindqvist"));
        assertEquals("Muted", screen.listView.adapter.getItem(position(screen, "Bea Lindqvist")).subtext.toString());

        screen.searchAdapter.search("week");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !screen.searchAdapter.searchAdapterHelper.isSearchInProgress()));
        assertEquals(0, rows(screen, "Weekend trip")); // a group, not a private chat
        screen.searchAdapter.search("chen");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> rows(screen, "Chen Wei") == 1));
        NotificationsCustomSettingsActivity.onItemClick(screen, activity, null, position(screen, "Chen Wei"), 0, 0);
        SettingsScreensTestUtil.idle();
        assertEquals(1003L, ((ProfileNotificationsActivity) activity.getLastFragment()).getArguments().getLong("dialog_id"));
        activity.getActionBarLayout().removeAllFragments();
    }
}
