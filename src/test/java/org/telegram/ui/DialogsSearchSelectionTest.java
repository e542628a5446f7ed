package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat list's search finds dialogs by a word of their name or the start of their username;
 * a long press starts the selection mode, whose Mute and Archive act on the picked chats.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsSearchSelectionTest {

    @After
    public void tearDown() {
        // the loaded dialogs outlive the test: Bea goes back to the main list for the tests after this one
        MessagesController.getInstance(0).addDialogToFolder(1002L, 0, -1, 0);
        SettingsScreensTestUtil.restoreServer();
    }

    private static Set<Long> ids(ArrayList<TLRPC.Dialog> dialogs) {
        Set<Long> ids = new HashSet<>();
        for (TLRPC.Dialog dialog : dialogs) {
            ids.add(dialog.id);
        }
        return ids;
    }

    @Test
    public void searchThenSelectMuteAndArchive() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        DialogsActivity.ViewPage page = SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsActivity.ViewPage.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().stream().anyMatch(d -> d.id == 1002L)));

        ArrayList<TLRPC.Dialog> all = controller.allDialogs;
        assertEquals(Set.of(-2001L, 1003L), ids(DialogsActivity.searchDialogs(controller, all, "We")));
        assertTrue(DialogsActivity.searchDialogs(controller, all, "ei").isEmpty());
        assertEquals(Set.of(1003L), ids(DialogsActivity.searchDialogs(controller, all, "@chenw")));
        assertTrue(DialogsActivity.searchDialogs(controller, all, "  ").isEmpty());

        dialogs.toggleSelected(1002L);
        dialogs.toggleSelected(-3001L);
        assertTrue(dialogs.getActionBar().isActionModeShowed());
        ((android.view.View) SettingsScreensTestUtil.findText(dialogs.getActionBar(), "Mute").getParent()).performClick();
        assertTrue(controller.isDialogMuted(1002L, 0) && controller.isDialogMuted(-3001L, 0));
        assertTrue(dialogs.getSelectedDialogs().isEmpty());
        assertFalse(dialogs.getActionBar().isActionModeShowed());

        dialogs.toggleSelected(1002L);
        ((android.view.View) SettingsScreensTestUtil.findText(dialogs.getActionBar(), "Unmute").getParent()).performClick();
        assertFalse(controller.isDialogMuted(1002L, 0));

        // Back ends the selection, so a tap then opens a chat again
        dialogs.toggleSelected(1003L);
        activity.onBackPressed();
        assertTrue(dialogs.getSelectedDialogs().isEmpty());
        assertFalse(dialogs.getActionBar().isActionModeShowed());

        dialogs.toggleSelected(1002L);
        ((android.view.View) SettingsScreensTestUtil.findText(dialogs.getActionBar(), "Archive").getParent()).performClick();
        assertEquals(1, controller.getDialog(1002L).folder_id);
        assertFalse(page.getDialogs().stream().anyMatch(d -> d.id == 1002L));
    }
}
