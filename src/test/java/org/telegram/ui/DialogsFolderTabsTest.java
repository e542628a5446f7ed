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

/**
 * With a folder of groups on the server, the chat list shows folder tabs; the folder's tab shows
 * only its groups (and a chat always shown in it), the first tab all chats again.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsFolderTabsTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void folderTabShowsOnlyItsChats() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        MessagesController.DialogFilter groups = new MessagesController.DialogFilter();
        groups.id = 2;
        groups.name = "Groups";
        groups.flags = MessagesController.DIALOG_FILTER_FLAG_GROUPS;
        groups.alwaysShow.add(1002L);
        controller.saveDialogFilter(groups, false);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> controller.filtersEnabled));

        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(dialogs.getFragmentView(), "Groups") != null));
        DialogsActivity.ViewPage page = SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsActivity.ViewPage.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().stream().anyMatch(d -> d.id == 1003L)));
        int all = page.getDialogs().size();

        org.telegram.ui.Components.FilterTabsView tabs = SettingsScreensTestUtil.find(dialogs.getFragmentView(), org.telegram.ui.Components.FilterTabsView.class);
        org.telegram.ui.Components.FilterTabsView.onTabItemClick(tabs, null, 1, 0, 0);
        ArrayList<TLRPC.Dialog> shown = page.getDialogs();
        assertTrue(shown.size() < all);
        boolean bea = false;
        for (TLRPC.Dialog dialog : shown) {
            if (dialog.id == 1002L) {
                bea = true;
            } else {
                TLRPC.Chat chat = controller.getChat(-dialog.id);
                assertTrue(dialog.id < 0 && !org.telegram.messenger.ChatObject.isChannelAndNotMegaGroup(chat));
            }
        }
        assertTrue(bea);
        assertFalse(shown.stream().anyMatch(d -> d.id == 1003L));

        org.telegram.ui.Components.FilterTabsView.onTabItemClick(tabs, null, 0, 0, 0);
        assertEquals(all, page.getDialogs().size());
    }

    /** With Customize's "Archive as a folder" on, the archived chats have a tab, where Unarchive brings one back. */
    @Test
    public void archiveTabListsArchivedChatsAndUnarchives() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        DialogsActivity.ViewPage page = SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsActivity.ViewPage.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().stream().anyMatch(d -> d.id == 1003L)));
        dialogs.toggleSelected(1003L);
        ((android.view.View) SettingsScreensTestUtil.findText(dialogs.getActionBar(), "Archive").getParent()).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().stream().noneMatch(d -> d.id == 1003L)));

        com.lanmerex.setting.LanmerexSettings.Companion.getInstance().setCustomDialogFilterArchive(true);
        SettingsScreensTestUtil.idle();
        org.telegram.ui.Components.FilterTabsView tabs = SettingsScreensTestUtil.find(dialogs.getFragmentView(), org.telegram.ui.Components.FilterTabsView.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(tabs, "Archive") != null));
        org.telegram.ui.Components.FilterTabsView.onTabItemClick(tabs, null, 1, 0, 0);
        assertEquals(1, page.getDialogs().size());
        assertEquals(1003L, page.getDialogs().get(0).id);

        dialogs.toggleSelected(1003L);
        ((android.view.View) SettingsScreensTestUtil.findText(dialogs.getActionBar(), "Unarchive").getParent()).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().isEmpty()));
        org.telegram.ui.Components.FilterTabsView.onTabItemClick(tabs, null, 0, 0, 0);
        assertTrue(page.getDialogs().stream().anyMatch(d -> d.id == 1003L));
        activity.getActionBarLayout().removeAllFragments();
    }
}
