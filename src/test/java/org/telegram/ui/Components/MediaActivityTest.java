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

/** "My stories" (the drawer's story page) lists the user's posted story, and a tap opens it in the viewer. */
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
    public void ownStoryIsListedAndOpens() throws Exception {
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        long self = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        StoriesController controller = MessagesController.getInstance(UserConfig.selectedAccount).getStoriesController();
        controller.postTextStory("Morning walk");
        await(controller::hasSelfStories);

        Bundle args = new Bundle();
        args.putLong("dialog_id", self);
        args.putInt("type", MediaActivity.TYPE_STORIES);
        MediaActivity screen = new MediaActivity(args, null);
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        assertEquals("My stories", screen.getTitle().toString());

        screen.onClick(row(screen, "Morning walk"), null, 0, 0, 0);
        assertTrue(screen.getOrCreateStoryViewer().isShown());
        assertEquals("Morning walk", screen.getOrCreateStoryViewer().getCurrentStory().caption);
    }
}
