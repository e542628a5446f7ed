package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;

/**
 * Folders made on the screen are stored on the server under free ids, listed, and deleted there;
 * a tap on a folder opens the folder editor, whose Save stores its new name and kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersSetupActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void createsTwoFoldersThenDeletesOne() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        FiltersSetupActivity screen = new FiltersSetupActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();

        create(screen, "Work");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> row(screen, "Work") != null));
        create(screen, "Family");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> row(screen, "Family") != null));
        TLRPC.TL_messages_dialogFilters stored = filters(server);
        assertEquals(2, stored.filters.size());
        assertEquals("Work", stored.filters.get(0).title);
        assertEquals(2, stored.filters.get(0).id);
        assertEquals(3, stored.filters.get(1).id);
        assertTrue(stored.filters.get(1).groups && stored.filters.get(1).bots);

        screen.onLongClick(row(screen, "Work"), null, 0, 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> row(screen, "Work") == null));
        assertEquals("Family", filters(server).filters.get(0).title);
        assertEquals(1, filters(server).filters.size());
    }

    @Test
    public void tapOnFolderEditsItsNameAndKinds() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        FiltersSetupActivity screen = new FiltersSetupActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        create(screen, "Work");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> row(screen, "Work") != null));

        screen.onClick(row(screen, "Work"), null, 0, 0, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof FilterCreateActivity));
        FilterCreateActivity editor = (FilterCreateActivity) activity.getLastFragment();
        SettingsScreensTestUtil.idle();
        editor.onClick(row(editor, "Bots"), null, 0, 0, 0);
        editor.onClick(row(editor, "Work"), null, 0, 0, 0);
        AlertDialog dialog = (AlertDialog) editor.getVisibleDialog();
        assertTrue(dialog.getWindow().getDecorView().findFocus() instanceof EditText);
        SettingsScreensTestUtil.find(dialog.getWindow().getDecorView(), EditText.class).setText("Office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.getActionBar().getActionBarMenuOnItemClick().onItemClick(1);

        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() == screen && row(screen, "Office") != null));
        TLRPC.DialogFilter stored = filters(server).filters.get(0);
        assertEquals("Office", stored.title);
        assertTrue(stored.groups && !stored.bots);
    }

    private static void create(FiltersSetupActivity screen, String name) {
        screen.onClick(row(screen, "Create New Folder"), null, 0, 0, 0);
        AlertDialog dialog = (AlertDialog) screen.getVisibleDialog();
        // the name is typed at once: the field has the focus
        assertTrue(dialog.getWindow().getDecorView().findFocus() instanceof EditText);
        SettingsScreensTestUtil.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static TLRPC.TL_messages_dialogFilters filters(MessengerServer server) {
        return (TLRPC.TL_messages_dialogFilters) server.handleRequest(0, new TLRPC.TL_messages_getDialogFilters());
    }

    private static UItem row(org.telegram.ui.Components.UniversalFragment screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        return null;
    }
}
