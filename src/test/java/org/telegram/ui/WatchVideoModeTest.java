package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;
import android.widget.EditText;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.video.VideoTgFragment;
import com.lanmerex.watchvideo.ui.WatchVideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat's watch-video grid, opened from its header menu (ChatHeaderMenuHandler's item 10071): the
 * channel's video posts as cards, and a submitted search narrows them. Its "Video feed" (item 10067)
 * pages the same posts one a screen, oldest first, opened at the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoModeTest {

    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        backend.server.BackendServer.start();
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
        SettingsScreensTestUtil.idle();
    }

    @Test
    public void headerMenuOpensTheGridAndSearchNarrowsIt() {
        ChatActivity chat = ChatActivity.of(-3001L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null && "Harbour webcam at sunrise".contentEquals(m.messageText))));
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(10071);
        SettingsScreensTestUtil.idle();

        WatchVideoFragment grid = (WatchVideoFragment) activity.getLastFragment();
        View view = grid.getFragmentView();
        assertTrue(waitFor(() -> findText(view, "Harbour webcam at sunrise") != null && findText(view, "Morning headlines in one minute") != null));
        // the title shows on the grid's white bar
        assertNotEquals(Theme.getColor(Theme.key_windowBackgroundWhite), grid.getActionBar().getTitleTextView().getCurrentTextColor());

        // the search icon opens the field, the "Search" item submits it
        grid.getActionBar().createMenu().getItem(0).performClick();
        EditText field = grid.getActionBar().createMenu().getItem(0).getSearchField();
        field.setText("harbour");
        View submit = grid.getActionBar().createMenu().getItem(1);
        assertTrue(waitFor(() -> submit.getWidth() > 0)); // laid out beside the field, not under it
        int[] fieldAt = new int[2];
        int[] submitAt = new int[2];
        field.getLocationOnScreen(fieldAt);
        submit.getLocationOnScreen(submitAt);
        assertTrue(fieldAt[0] + field.getWidth() <= submitAt[0]);
        submit.performClick();
        assertTrue(waitFor(() -> {
            View grid2 = visibleGrid(view);
            return grid2 != null && findText(grid2, "Harbour webcam at sunrise") != null && findText(grid2, "Morning headlines in one minute") == null;
        }));
    }

    @Test
    public void headerMenuOpensTheChatsVideoFeedAtTheNewest() {
        ChatActivity chat = ChatActivity.of(-3001L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null && "Harbour webcam at sunrise".contentEquals(m.messageText))));
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(10067);
        SettingsScreensTestUtil.idle();

        VideoTgFragment feed = (VideoTgFragment) activity.getLastFragment();
        assertTrue(waitFor(() -> shown(feed).size() == 2));
        assertEquals(List.of("Morning headlines in one minute", "Harbour webcam at sunrise"), shown(feed));
        androidx.recyclerview.widget.RecyclerView list = feed.getRecyclerView();
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 1));
    }

    private static List<String> shown(VideoTgFragment feed) {
        List<String> texts = new ArrayList<>();
        MultiTypeAdapter adapter = feed.getRecyclerView() == null ? null : (MultiTypeAdapter) feed.getRecyclerView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getData(i);
            if (item instanceof MessageObject) {
                texts.add(((MessageObject) item).messageOwner.message);
            }
        }
        return texts;
    }

    /** The refresh layout (normal or search grid) that is showing. */
    private static View visibleGrid(View root) {
        android.view.ViewGroup frame = (android.view.ViewGroup) root;
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof app.refresh.SkinRefreshLayout && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }
}
