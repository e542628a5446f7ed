package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Stories.StoriesController;

import java.util.function.BooleanSupplier;

/** The story page (the drawer's "My stories" for the own id) lists the peer's story, and a tap opens it in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static UItem row(MediaActivity screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void peerStoryIsListedAndOpens() throws Exception {
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StoriesController controller = MessagesController.getInstance(UserConfig.selectedAccount).getStoriesController();
        // a peer's seeded story (posting one of our own would change the story row other tests read)
        controller.getDialogListStories();
        await(() -> controller.hasStories(1003));

        Bundle args = new Bundle();
        args.putLong("dialog_id", 1003);
        args.putInt("type", MediaActivity.TYPE_STORIES);
        MediaActivity screen = new MediaActivity(args, null);
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        assertEquals("Stories", screen.getTitle().toString());

        screen.onClick(row(screen, "Rainy Sunday in the park"), null, 0, 0, 0);
        assertTrue(screen.getOrCreateStoryViewer().isShown());
        assertEquals("Rainy Sunday in the park", screen.getOrCreateStoryViewer().getCurrentStory().caption);
    }

    /** The profile's "Shared media": a channel's videos newest first, a group's file; a tap opens the viewer. */
    @Test
    public void sharedMediaListsVideosAndFiles() throws Exception {
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putLong("dialog_id", -3001);
        MediaActivity news = new MediaActivity(args, null);
        activity.presentFragment(news);
        await(() -> news.sharedMedia.size() == 2);
        assertEquals("Shared media", news.getTitle().toString());
        assertEquals("Harbour webcam at sunrise", news.sharedMedia.get(0).caption != null ? news.sharedMedia.get(0).caption.toString() : news.sharedMedia.get(0).messageText.toString());
        assertTrue(news.sharedFiles.isEmpty());
        news.onClick(row(news, "Harbour webcam at sunrise"), null, 0, 0, 0);
        assertTrue(org.telegram.ui.PhotoViewer.getInstance().isVisible());
        org.telegram.ui.PhotoViewer.getInstance().closePhoto(false);

        Bundle groupArgs = new Bundle();
        groupArgs.putLong("dialog_id", -3002);
        MediaActivity group = new MediaActivity(groupArgs, null);
        activity.presentFragment(group);
        await(() -> group.sharedFiles.size() == 1);
        row(group, "Planting calendar.txt");
    }
}
