package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.Adapters.RecentRepository;
import org.telegram.ui.SearchExt.SearchExtHelper;

import java.util.ArrayList;

import app.search.SearchEntries;
import app.search.dialogs.DialogsSearchView;

/**
 * The chat list's search (DialogsSearchView): typed text finds chats by name and messages in
 * them; a tapped row opens its chat and shows under Recent when the text is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsSearchViewTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        SettingsScreensTestUtil.restoreServer();
    }

    private static ArrayList<Long> keys(SearchEntries.ResultGroup group) {
        ArrayList<Long> keys = new ArrayList<>();
        for (SearchExtHelper.DialogSearchItem item : group.items) {
            keys.add(item.key);
        }
        return keys;
    }

    @Test
    public void findsChatsAndMessagesThenOpensAndRemembers() {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        DialogsActivity.ViewPage page = SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsActivity.ViewPage.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().stream().anyMatch(d -> d.id == -2001L)));

        dialogs.getActionBar().openSearchField("we", false);
        DialogsSearchView search = SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsSearchView.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> search.model.results.getGroup(5) != null));
        SearchEntries results = search.model.results;
        assertEquals("we", search.model.getCurrentQueryText());
        assertEquals(java.util.List.of(-2001L), keys(results.getGroup(1)));
        // Chen Wei by his name's second word (a contact, or another user while contacts load)
        assertTrue(results.contains(new SearchExtHelper.DialogSearchItem(1003L)));
        // the messages with "we": Bea's "Wetter", the channel's "webcam" and "weather"
        assertTrue(keys(results.getGroup(5)).containsAll(java.util.List.of(1002L, -3001L)));

        int row = results.indexOf(results.getGroup(1).items.get(0));
        search.searchDelegate.onItemClick(null, row, search.listView, search.listView.getAdapter());
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getActionBarLayout().getLastFragment() instanceof ChatActivity));
        assertEquals(-2001L, ((ChatActivity) activity.getActionBarLayout().getLastFragment()).getDialogId());

        RecentRepository recent = new RecentRepository(0);
        recent.load();
        assertEquals(-2001L, recent.recentObjects().get(0).did);
        assertNotNull(search.model.recentGroup.items.get(0).extraData);
        recent.clear();
    }
}
