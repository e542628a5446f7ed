package org.telegram.ui;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.SearchViewPager;

import java.util.ArrayList;

/** The chat list search's pages: picked results forwarded to chats picked in the picker. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewPagerTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        SettingsScreensTestUtil.restoreServer();
    }

    /** A comment typed in the picker goes to the forum topic picked, with the forwarded file. */
    @Test
    public void commentGoesToThePickedTopic() {
        com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        dialogs.getActionBar().openSearchField("", false);
        SearchViewPager pager = SettingsScreensTestUtil.find(dialogs.getFragmentView(), SearchViewPager.class);
        TLRPC.TL_channels_getForumTopics topics = new TLRPC.TL_channels_getForumTopics();
        topics.channel = dialogs.getMessagesController().getInputChannel(3002L);
        topics.limit = 10;
        int tomatoes = ((TLRPC.TL_messages_forumTopics) server.handleRequest(0, topics)).topics.stream().filter(t -> "Tomatoes".equals(t.title)).findFirst().get().id;
        ArrayList<Object> picked = new ArrayList<>();
        picked.add(MessagesStorage.TopicKey.of(-3002L, tomatoes));
        DialogsActivity picker = new DialogsActivity(new Bundle());
        activity.presentFragment(picker);
        SearchViewPager.onDialogsSelected(pager, picker, picked, "For the tomato beds", false, true, 0, tomatoes, null);

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = dialogs.getMessagesController().getInputPeer(-3002L);
        history.limit = 5;
        assertTrue(SettingsScreensTestUtil.waitFor(() -> ((TLRPC.messages_Messages) server.handleRequest(0, history)).messages.stream()
                .anyMatch(m -> "For the tomato beds".equals(m.message) && m.reply_to != null && m.reply_to.forum_topic && m.reply_to.reply_to_msg_id == tomatoes)));
    }
}
