package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.AlertDialog;

/** Groups can be muted as a kind, and Reset turns them back on and unmutes chats muted on their own. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsActivityTest {

    @Test
    public void groupsSwitchAndResetAlsoUnmutesChats() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NotificationsSettingsActivity screen = new NotificationsSettingsActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        MessagesController controller = MessagesController.getInstance(0);
        MessagesController.getMainSettings(0).edit().putInt("notify2_1002", 2).commit();
        assertTrue(controller.isDialogMuted(1002, 0));

        assertEquals("Groups", screen.listView.adapter.getItem(2).text.toString());
        NotificationsSettingsActivity.onItemClicked(screen, null, 2, 0, 0);
        assertFalse(NotificationsSettingsActivity.isTypeEnabled(0, 1));
        assertTrue(NotificationsSettingsActivity.isTypeEnabled(0, 0));
        assertFalse(screen.listView.adapter.getItem(2).checked);

        int reset = screen.listView.adapter.getItemCount() - 2;
        NotificationsSettingsActivity.onSettingsItemClick(screen, null, reset, 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(NotificationsSettingsActivity.isTypeEnabled(0, 1));
        assertFalse(controller.isDialogMuted(1002, 0));
        assertTrue(screen.listView.adapter.getItem(2).checked);
    }
}
