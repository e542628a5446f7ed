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

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.hashtag.ui.ExpandLongClickListener;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.ui.dialogsearch.expand.MessageExpandActivity;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SendMessagesHelper;
import app.hashtag.data.RecentHashtags;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.Cells.DialogCell;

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

    /** The chats tab with its chats loaded, searching for text. */
    private DialogsSearchView openSearch(String text) {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        DialogsActivity.ViewPage page = SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsActivity.ViewPage.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> page.getDialogs().stream().anyMatch(d -> d.id == -3001L)));
        dialogs.getActionBar().openSearchField(text, false);
        return SettingsScreensTestUtil.find(dialogs.getFragmentView(), DialogsSearchView.class);
    }

    /**
     * A chat's message hits open expanded (the chat, a label, each message); a long press on a
     * message's avatar previews its chat with the mute menu, and closing the preview comes back.
     */
    @Test
    public void messageHitsOpenExpandedAndPreviewTheChat() {
        DialogsSearchView search = openSearch("we");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> search.model.results.getGroup(5) != null));
        SearchExtHelper.DialogSearchItem hits = search.model.results.getGroup(5).items.stream().filter(i -> i.key == -3001L).findFirst().get();
        search.searchDelegate.onItemClick(null, search.model.results.indexOf(hits), search.listView, search.listView.getAdapter());

        MessageExpandActivity expand = (MessageExpandActivity) activity.getActionBarLayout().getLastFragment();
        assertEquals("we", expand.query);
        MultiTypeAdapter adapter = (MultiTypeAdapter) expand.recyclerView.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertTrue(adapter.getData(3) instanceof MessageObject);

        View screen = expand.getFragmentView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(expand.recyclerView, adapter.getItemViewType(3));
        adapter.bindViewHolder(holder, 3);
        DialogCell cell = (DialogCell) holder.itemView;
        cell.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
        assertTrue(new ExpandLongClickListener(expand, adapter).onItemClick(cell, 3, AndroidUtilities.dp(30), cell.getMeasuredHeight() / 2f));
        ChatActivity preview = (ChatActivity) activity.getActionBarLayout().getLastFragment();
        assertEquals(-3001L, preview.getDialogId());
        assertTrue(activity.getActionBarLayout().isInPreviewMode());
        assertTrue(SettingsScreensTestUtil.find(activity.getActionBarLayout().getView(), ActionBarMenuSubItem.class) != null);

        expand.finishPreviewFragment();
        assertEquals(expand, activity.getActionBarLayout().getLastFragment());
    }

    /**
     * A sent message's hashtags come back, newest first, when the search holds a lone "#"; a tapped
     * hashtag is searched for and finds the chat it was sent to.
     */
    @Test
    public void sentHashtagsListUnderLoneHash() {
        DialogsSearchView search = openSearch("");
        RecentHashtags.getInstance().clearAll();
        SendMessagesHelper.getInstance(0).sendMessage(SendMessagesHelper.SendMessageParams.of("seeds for the #garden and #roses", 1002L));
        activity.getActionBarLayout().getLastFragment().getActionBar().openSearchField("#", false);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> search.model.results.getGroup(10) != null));
        ArrayList<String> tags = new ArrayList<>();
        for (SearchExtHelper.DialogSearchItem item : search.model.results.getGroup(10).items) {
            tags.add(item.searchName);
        }
        assertEquals(java.util.List.of("#roses", "#garden"), tags);

        SearchExtHelper.DialogSearchItem garden = search.model.results.getGroup(10).items.get(1);
        search.searchDelegate.onItemClick(null, search.model.results.indexOf(garden), search.listView, search.listView.getAdapter());
        assertTrue(SettingsScreensTestUtil.waitFor(() -> "#garden".equals(search.model.getCurrentQueryText()) && search.model.results.getGroup(5) != null));
        assertEquals(java.util.List.of(1002L), keys(search.model.results.getGroup(5)));
    }
}
