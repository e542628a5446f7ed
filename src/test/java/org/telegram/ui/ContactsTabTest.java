package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanmerex.TmExApp.ui.search.SimpleSearchActivity;
import com.lanmerex.contact.LanmerexContactsActivity;
import com.lanmerex.contact.privacy.ContactPrivacySettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.SearchExt.SearchExtHelper;

import app.ui.DownloadStatusController;

/**
 * The contacts tab itself and the screens of its add menu and back button: its shortcut rows
 * open their screens, the username and group searches find peers on the server, and the privacy
 * settings delete the synced contacts and switch the tab's back icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static LaunchActivity start() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.loadContacts(false, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> contacts.contactsLoaded && contacts.contacts.size() >= 2));
        return activity;
    }

    @Test
    public void tabShowsShortcutRowsAndTabsAndOpensNewGroup() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = start();
        Bundle args = new Bundle();
        args.putBoolean("isFromDrawer", false);
        LanmerexContactsActivity tab = new LanmerexContactsActivity(args);
        activity.presentFragment(tab);
        SettingsScreensTestUtil.idle();
        View root = tab.getFragmentView();
        assertNotNull(SettingsScreensTestUtil.findText(root, "New Channel"));
        assertNotNull(SettingsScreensTestUtil.findText(root, "Labels"));
        View row = SettingsScreensTestUtil.findText(root, "New Group");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getLastFragment() instanceof GroupCreateActivity);
    }

    @Test
    public void simpleSearchFindsUsersByUsernameAndGroupsByTitle() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = start();
        Bundle byName = new Bundle();
        byName.putInt("search_type", 1);
        SimpleSearchActivity users = new SimpleSearchActivity(byName);
        activity.presentFragment(users);
        SettingsScreensTestUtil.idle();
        users.searchState.onQueryChanged("chen");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> users.searchState.results != null));
        Object found = users.searchState.getItem(1);
        assertTrue(found instanceof SearchExtHelper.DialogSearchItem);
        assertEquals(1003L, ((TLRPC.User) ((SearchExtHelper.DialogSearchItem) found).searchObject).id);

        SimpleSearchActivity groups = new SimpleSearchActivity(new Bundle());
        activity.presentFragment(groups);
        SettingsScreensTestUtil.idle();
        groups.searchState.onQueryChanged("garden");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> groups.searchState.results != null));
        assertEquals(2, groups.searchState.results.size());
        assertEquals(3002L, ((TLRPC.Chat) ((SearchExtHelper.DialogSearchItem) groups.searchState.getItem(1)).searchObject).id);
        // a name is no group title: nothing is found
        groups.searchState.onQueryChanged("chen");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> groups.searchState.results != null));
        assertTrue(groups.searchState.results.isEmpty());
    }

    @Test
    public void privacySettingsDeleteSyncedContactsAndMarkTheBackIcon() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = start();
        MessagesController.getMainSettings(0).edit().remove("open_privacy_setting").commit();
        DownloadStatusController icons = new DownloadStatusController();
        assertFalse(icons.isPrivacySettingEnabled());

        ContactPrivacySettingFragment privacy = new ContactPrivacySettingFragment();
        activity.presentFragment(privacy);
        SettingsScreensTestUtil.idle();
        assertTrue(icons.isPrivacySettingEnabled());

        ContactsController contacts = ContactsController.getInstance(0);
        boolean[] done = {false};
        contacts.deleteAllContacts(() -> done[0] = true);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> done[0]));
        assertTrue(contacts.contacts.isEmpty());
        TLRPC.contacts_Contacts left = (TLRPC.contacts_Contacts) server.handleRequest(0, new TLRPC.TL_contacts_getContacts());
        assertTrue(left.contacts.isEmpty());

        // later tests read the shared account's contacts: load them again from the shared server
        SettingsScreensTestUtil.restoreServer();
        contacts.loadContacts(false, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !contacts.contacts.isEmpty()));
    }

    @Test
    public void searchFieldOnTheHomeTabKeepsTheFocus() throws Exception {
        // the tab's labels page asks the app's backend
        backend.server.BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        com.lanmerex.main.HomeFragment home = (com.lanmerex.main.HomeFragment) activity.getLastFragment();
        // the tab bar's middle tab, as a finger taps it
        View decor = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 159, 440, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 159, 440, 0));
        SettingsScreensTestUtil.idle();
        LanmerexContactsActivity tab = (LanmerexContactsActivity) home.getNavigationLayout().getLastFragment();
        org.telegram.ui.ActionBar.ActionBarMenuItem search = tab.getActionBar().createMenu().getItem(0);
        search.performClick();
        SettingsScreensTestUtil.idle();
        // the home's bar changes as the search opens; the field, still shown, keeps the keyboard's focus
        assertTrue(search.getSearchField().isShown());
        assertTrue(search.getSearchField().isFocused());
        // closed, and the bar's animations let run to their end, so none is left for the next test
        tab.getActionBar().closeSearchField();
        SettingsScreensTestUtil.idle();
        SettingsScreensTestUtil.idle();
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.idle();
    }
}
