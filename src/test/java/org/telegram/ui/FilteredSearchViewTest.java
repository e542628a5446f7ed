package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.FiltersView;
import org.telegram.ui.Components.SearchViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The chat list search's media pages: a tab lists the messages of its kind from every chat (FilteredSearchView). */
@RunWith(RobolectricTestRunner.class)
public class FilteredSearchViewTest {

    private LaunchActivity activity;
    private org.telegram.tgnet.server.MessengerServer server;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        SettingsScreensTestUtil.restoreServer();
    }

    private SearchViewPager openSearch(String text) {
        com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
        server = SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        dialogs.getActionBar().openSearchField(text, false);
        return SettingsScreensTestUtil.find(dialogs.getFragmentView(), SearchViewPager.class);
    }

    private static List<Long> dialogs(FilteredSearchView view) {
        return view.messages.stream().map(m -> m.getDialogId()).collect(Collectors.toList());
    }

    @Test
    public void tabsListTheirKindAndOpenTheMessage() {
        SearchViewPager pager = openSearch("");
        FilteredSearchView files = pager.filteredSearchView;
        SettingsScreensTestUtil.findText(pager, "Files").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !files.messages.isEmpty()));
        assertEquals(List.of(-3002L), dialogs(files));
        assertEquals("Planting calendar.txt", files.messages.get(0).getDocumentName());
        // the strip offers the chat the file is in
        assertTrue(SettingsScreensTestUtil.findText(pager, "Gardeners") != null);

        SettingsScreensTestUtil.findText(pager, "Voice").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> dialogs(files).equals(List.of(1002L))));
        touchFirstRow(files, 50);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getActionBarLayout().getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getActionBarLayout().getLastFragment();
        assertEquals(1002L, chat.getDialogId());
        assertEquals(6, chat.getArguments().getInt("message_id"));
    }

    /** Touches the page's first row for holdMs (past the long-press timeout: a long press). */
    private static void touchFirstRow(FilteredSearchView view, long holdMs) {
        assertTrue(SettingsScreensTestUtil.waitFor(() -> view.listView.getLayoutManager().findViewByPosition(0) != null));
        android.view.View row = view.listView.getLayoutManager().findViewByPosition(0);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + holdMs, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A long-pressed file, forwarded from the search's action bar, arrives in the chat picked; the picker closes. */
    @Test
    public void pickedResultIsForwardedToPickedChat() {
        SearchViewPager pager = openSearch("");
        FilteredSearchView files = pager.filteredSearchView;
        SettingsScreensTestUtil.findText(pager, "Files").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !files.messages.isEmpty()));
        touchFirstRow(files, 1500);
        assertEquals(1, files.selectedMessages.size());
        DialogsActivity dialogs = (DialogsActivity) activity.getActionBarLayout().getLastFragment();
        ((android.view.View) SettingsScreensTestUtil.findText(dialogs.getActionBar(), "Forward").getParent()).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getActionBarLayout().getLastFragment() != dialogs));
        ((DialogsActivity) activity.getActionBarLayout().getLastFragment()).didSelectDialog(1002L);

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = dialogs.getMessagesController().getInputPeer(1002L);
        history.limit = 1;
        assertTrue(SettingsScreensTestUtil.waitFor(() -> {
            TLRPC.Message last = ((TLRPC.messages_Messages) server.handleRequest(0, history)).messages.get(0);
            return last.fwd_from != null && last.media != null && last.media.document != null;
        }));
        assertTrue(activity.getActionBarLayout().getLastFragment() == dialogs && files.selectedMessages.isEmpty());
    }

    /** An answer for a filter or text the page no longer shows is dropped. */
    @Test
    public void staleAnswerIsDropped() {
        SearchViewPager pager = openSearch("");
        FilteredSearchView view = pager.filteredSearchView;
        SettingsScreensTestUtil.findText(pager, "Links").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !view.messages.isEmpty()));
        TLRPC.TL_messages_messages answer = new TLRPC.TL_messages_messages();
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 99;
        message.peer_id = new TLRPC.TL_peerUser();
        message.peer_id.user_id = 1002;
        message.message = "https://example.org/old";
        answer.messages.add(message);
        int before = view.messages.size();
        FilteredSearchView.onSearchResponse(view, FiltersView.FILTER_TYPE_FILES, "", 0, false, FiltersView.filters[2], 0, 0, new ArrayList<>(), new ArrayList<>(), answer, null);
        FilteredSearchView.onSearchResponse(view, FiltersView.FILTER_TYPE_LINKS, "old", 0, false, FiltersView.filters[1], 0, 0, new ArrayList<>(), new ArrayList<>(), answer, null);
        assertEquals(before, view.messages.size());
    }

    /** An answer for the date range the page showed before is dropped. */
    @Test
    public void answerForTheOldDateRangeIsDropped() {
        SearchViewPager pager = openSearch("");
        FilteredSearchView view = pager.filteredSearchView;
        SettingsScreensTestUtil.findText(pager, "Files").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !view.messages.isEmpty()));
        // a day of 2001 holds no file; the answer for any day, still on its way, must not fill it
        view.search(0, 1_000_000_000_000L, 1_000_086_399_999L, FiltersView.filters[2], "");
        FilteredSearchView.runSearch(view, 0, 0, "", FiltersView.filters[2], FiltersView.FILTER_TYPE_FILES, 0, 0, true, false, null, 20);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !view.messages.isEmpty() || view.emptyView.getVisibility() == android.view.View.VISIBLE));
        assertTrue(view.messages.isEmpty());
    }

    /** A typed day's tip, picked, takes the text's place: the chats page searches that day's messages. */
    @Test
    public void pickedDayTipNarrowsTheSearch() {
        SearchViewPager pager = openSearch("today");
        android.widget.EditText field = SettingsScreensTestUtil.find(((DialogsActivity) activity.getActionBarLayout().getLastFragment()).getActionBar(), android.widget.EditText.class);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(pager, "Today") != null));
        SettingsScreensTestUtil.findText(pager, "Today").performClick();
        assertEquals("", field.getText().toString());
        assertTrue(SettingsScreensTestUtil.waitFor(() -> "".equals(pager.dialogsSearchView.model.getCurrentQueryText())));
        app.search.DialogSearchManager.SearchRequest request = pager.dialogsSearchView.model.getCurrentRequest();
        assertEquals(86400000L - 1, request.maxDate - request.minDate);
        assertTrue(request.minDate <= System.currentTimeMillis() && System.currentTimeMillis() <= request.maxDate);
    }
}
