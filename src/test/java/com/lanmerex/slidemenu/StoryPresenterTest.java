package com.lanmerex.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;
import com.lanmerex.story.StoryItem;
import com.lanmerex.story.StoryPostBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet;
import org.telegram.ui.Stories.StoriesController;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The drawer's story row over the server's stories: seeded peers, read state, own posts and the limit. */
@RunWith(RobolectricTestRunner.class)
public class StoryPresenterTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static long id(Object row) {
        return ((StoryItem) row).getDialogId();
    }

    @Test
    public void rowListsPeersWithStoriesAndOwnPostsComeFirstUntilTheLimit() throws Exception {
        SignedInAccount.INSTANCE.logIn();
        StoryPresenter presenter = new StoryPresenter();
        StoriesController controller = presenter.getStoriesController();
        presenter.refreshStoryData();
        await(() -> controller.getDialogListStories().size() == 2);

        presenter.refreshStoryData();
        List<Object> rows = presenter.getListModel();
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) instanceof StoryPostBean);
        assertEquals(1002, id(rows.get(1)));
        assertEquals(1003, id(rows.get(2)));
        assertTrue(presenter.hasUnreadStories());

        controller.markStoryAsRead(1002, controller.getStories(1002).stories.get(0));
        controller.markStoryAsRead(1003, controller.getStories(1003).stories.get(0));
        assertFalse(presenter.hasUnreadStories());

        // The own story joins first and never counts as unread.
        assertNull(controller.checkStoryLimit());
        controller.postTextStory("Hello stories");
        assertTrue(controller.hasUploadingStories(1001));
        await(controller::hasSelfStories);
        assertFalse(controller.hasUploadingStories(1001));
        presenter.refreshStoryData();
        assertEquals(1001, id(rows.get(1)));
        assertEquals(4, rows.size());
        assertFalse(presenter.hasUnreadStories());

        controller.postTextStory("Two");
        controller.postTextStory("Three");
        await(() -> controller.getStories(1001).stories.size() == 3);
        StoriesController.StoryLimit limit = controller.checkStoryLimit();
        assertNotNull(limit);
        assertEquals(LimitReachedBottomSheet.TYPE_STORIES_COUNT, limit.getLimitReachedType());
    }
}
