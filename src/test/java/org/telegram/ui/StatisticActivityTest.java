package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessagesController;

/**
 * A supergroup's statistics (stats.getMegagroupStats): the week's messages against the week before and its
 * top members, computed from the chat's messages; a group the account does not administer is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StatisticActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void groupStatisticsCountTheWeeksMessagesAndTopMembers() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        assertTrue(waitFor(() -> controller.getChat(3010L) != null && controller.getChat(3002L) != null));

        StatisticActivity stats = new StatisticActivity(controller.getChat(3010L));
        activity.presentFragment(stats);
        assertTrue(waitFor(() -> GroupCreateActivityTest.row(stats, "Messages: 30") != null));
        assertEquals("+30 on the week before", GroupCreateActivityTest.row(stats, "Messages: 30").subtext.toString());
        assertEquals("30 messages, 6 characters each", GroupCreateActivityTest.row(stats, "Bea Lindqvist").subtext.toString());

        StatisticActivity refused = new StatisticActivity(controller.getChat(3002L));
        activity.presentFragment(refused);
        assertTrue(waitFor(() -> GroupCreateActivityTest.row(refused, "An error occurred. CHAT_ADMIN_REQUIRED") != null));
    }
}
