package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.CacheByChatsController;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessagesController;

/**
 * Storage usage's keep-media exceptions: Groups, Add an Exception, a group picked keeps its media
 * forever; a tap steps its period; a private chat is not taken as a group's exception.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheChatsExceptionsTest {

    @After
    public void tearDown() {
        LaunchActivity.instance.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void pickedGroupBecomesException() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        CacheControlActivity storage = new CacheControlActivity();
        activity.presentFragment(storage);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> storage.listView.adapter.getItemCount() > 2));
        int groups = SettingsScreensTestUtil.position(storage, "Groups");
        storage.onClick(storage.listView.adapter.getItem(groups), null, groups, 0, 0);
        SettingsScreensTestUtil.idle();
        CacheChatsExceptionsFragment screen = (CacheChatsExceptionsFragment) activity.getLastFragment();

        CacheChatsExceptionsFragment.onItemClick(screen, null, SettingsScreensTestUtil.position(screen, "Add an Exception"), 0, 0);
        SettingsScreensTestUtil.idle();
        DialogsActivity picker = (DialogsActivity) activity.getLastFragment();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> controller.getDialogs(0).stream()
                .anyMatch(d -> d.id < 0 && !ChatObject.isChannelAndNotMegaGroup(controller.getChat(-d.id)))));
        long group = controller.getDialogs(0).stream()
                .filter(d -> d.id < 0 && !ChatObject.isChannelAndNotMegaGroup(controller.getChat(-d.id))).findFirst().get().id;
        long user = controller.getDialogs(0).stream().filter(d -> d.id > 0).findFirst().get().id;

        picker.didSelectDialog(user);
        SettingsScreensTestUtil.idle();
        assertTrue(CacheByChatsController.getKeepMediaExceptions(0, 1).isEmpty());

        picker.didSelectDialog(group);
        SettingsScreensTestUtil.idle();
        assertSame(screen, activity.getLastFragment());
        String title = controller.getChat(-group).title;
        assertEquals("Forever", screen.listView.adapter.getItem(SettingsScreensTestUtil.position(screen, title)).subtext.toString());
        CacheChatsExceptionsFragment.onItemClick(screen, null, SettingsScreensTestUtil.position(screen, title), 0, 0);
        assertEquals(CacheByChatsController.KEEP_MEDIA_ONE_DAY, CacheByChatsController.getKeepMediaExceptions(0, 1).get(0)[1]);

        CacheChatsExceptionsFragment.onItemClick(screen, null, SettingsScreensTestUtil.position(screen, "Delete All Exceptions"), 0, 0);
        assertTrue(CacheByChatsController.getKeepMediaExceptions(0, 1).isEmpty());
        assertFalse(screen.listView.adapter.getItemCount() > 1);
    }
}
