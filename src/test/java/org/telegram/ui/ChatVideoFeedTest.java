package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.video.VideoTgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat's own video feed, opened from its header menu (ChatActivity17's item 10067): the
 * channel's video posts, oldest first, one a page; it opens at the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoFeedTest {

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

    @Test
    public void headerMenuOpensTheChatsVideosOneAPage() {
        ChatActivity chat = ChatActivity.of(-3001L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null && "Harbour webcam at sunrise".contentEquals(m.messageText))));
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(10067);
        SettingsScreensTestUtil.idle();

        VideoTgFragment feed = (VideoTgFragment) activity.getLastFragment();
        assertTrue(waitFor(() -> shown(feed).size() == 2));
        assertEquals(List.of("Morning headlines in one minute", "Harbour webcam at sunrise"), shown(feed));
        // it opens at the newest
        androidx.recyclerview.widget.RecyclerView list = feed.getRecyclerView();
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 1));
    }
}
