package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;

import java.util.ArrayList;

/** Users picked for a basic group from its chat join it on the server; one already in it is refused there. */
@RunWith(RobolectricTestRunner.class)
public class ChatAddMembersTest {

    @Test
    public void pickedUserJoinsTheGroup() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> controller.getChat(2001L) != null && controller.getUser(1004L) != null));
        ChatActivity chat = ChatActivity.of(-2001L);
        activity.presentFragment(chat);
        SettingsScreensTestUtil.idle();
        assertEquals(3, controller.getChat(2001L).participants_count);

        ArrayList<org.telegram.tgnet.TLRPC.User> users = new ArrayList<>();
        users.add(controller.getUser(1004L));
        users.add(controller.getUser(1002L));
        new ChatContactsDelegate(chat).didSelectUsers(users, 100);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> controller.getChat(2001L).participants_count == 4));
    }
}
