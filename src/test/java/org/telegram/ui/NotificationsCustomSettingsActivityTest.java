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
 * and "Delete All Exceptions" unmutes them again.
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
}
