package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerex.TmExtApp.web.js.bridges.JSPinnedMsgHandlerKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A web page opened over a group's chat asks for its pinned messages (getPinnedMsgList): the open
 * chat hands its loaded pinned ones (the seed pins "Train leaves at 9:15" in Weekend trip); once
 * the chat is closed the page gets the bridge's error answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPinnedMessagesForPageTest {

    @Test
    public void openChatAnswersItsPinnedMessages() throws Exception {
        backend.server.BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(-2001L);
        activity.presentFragment(chat);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> chat.messages.stream().anyMatch(m -> "Train leaves at 9:15".contentEquals(m.messageText))));

        List<String> answers = new ArrayList<>();
        JSPinnedMsgHandlerKt.getPinnedMsgHandler().handler("{\"chatId\":2001}", answers::add);
        JSONArray list = new JSONObject(answers.get(0)).getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals(4, list.getJSONObject(0).getInt("id"));
        assertEquals("Train leaves at 9:15", list.getJSONObject(0).getString("text"));

        activity.getActionBarLayout().removeAllFragments();
        JSPinnedMsgHandlerKt.getPinnedMsgHandler().handler("{\"chatId\":2001}", answers::add);
        assertEquals(-1, new JSONObject(answers.get(1)).getInt("ret"));
    }

    @Test
    public void chatStillAnswersAfterItsScheduledListCloses() throws Exception {
        backend.server.BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(-2001L);
        activity.presentFragment(chat);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> chat.messages.stream().anyMatch(m -> "Train leaves at 9:15".contentEquals(m.messageText))));
        ChatActivity scheduled = ChatActivity.of(-2001L);
        scheduled.getArguments().putInt("chatMode", ChatActivity.MODE_SCHEDULED);
        activity.presentFragment(scheduled);
        SettingsScreensTestUtil.idle();
        scheduled.finishFragment();
        SettingsScreensTestUtil.idle();

        List<String> answers = new ArrayList<>();
        JSPinnedMsgHandlerKt.getPinnedMsgHandler().handler("{\"chatId\":2001}", answers::add);
        assertEquals("Train leaves at 9:15", new JSONObject(answers.get(0)).getJSONArray("list").getJSONObject(0).getString("text"));
        activity.getActionBarLayout().removeAllFragments();
    }
}
