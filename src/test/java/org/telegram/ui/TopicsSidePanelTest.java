package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import backend.server.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.TopicsSidePanel;

/**
 * The forum topics side panel: a topic picked in a forum's topics opens its chat in that topic (its messages only); the
 * header's Topics button slides the panel in with All Messages and the topics, a search keeps only
 * the matching topics, and picking one opens the chat in it in place of the current one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TopicsSidePanelTest {

    @Test
    public void panelListsSearchesAndSwitchesTopics() throws Exception {
        BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/gardeners"))).setup().get();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof TopicsFragment));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Tomatoes") != null));
        java.util.ArrayList<Integer> loaded = new java.util.ArrayList<>();
        NotificationCenter.NotificationCenterDelegate onLoad = (id, account, args) -> loaded.add((Integer) args[10]);
        NotificationCenter.getInstance(0).addObserver(onLoad, NotificationCenter.messagesDidLoad);
        tap(root, findText(root, "Tomatoes"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(topicId("Tomatoes"), chat.topicId);
        assertTrue(waitFor(() -> loaded.contains(chat.getClassGuid())));
        NotificationCenter.getInstance(0).removeObserver(onLoad, NotificationCenter.messagesDidLoad);
        assertTrue(chat.messages.isEmpty()); // the group's (General's) messages stay out of the new topic
        int stack = activity.getMainFragmentsCount();

        assertTrue(find(root, TopicsSidePanel.class) == null); // closed: gone
        tap(root, findText(root, "Topics"));
        assertTrue(waitFor(() -> find(root, TopicsSidePanel.class) != null));
        TopicsSidePanel panel = find(root, TopicsSidePanel.class);
        assertTrue(panel.isOpen());
        RecyclerListView list = find(panel, RecyclerListView.class);
        assertNotNull(list);
        assertEquals(5, list.getAdapter().getItemCount()); // All Messages + General, Tomatoes, Roses, Tools swap

        find(panel, EditText.class).setText("ROS");
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        tap(root, list.getChildAt(0));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity && activity.getLastFragment() != chat));
        assertEquals(topicId("Roses"), ((ChatActivity) activity.getLastFragment()).topicId);
        assertEquals(stack, activity.getMainFragmentsCount());
    }

    /** A message sent in a topic goes into it on the server, and the topics list, back again, shows it as that topic's last one. */
    @Test
    public void messageSentInATopicGoesIntoItAndTheListFollows() throws Exception {
        BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/gardeners"))).setup().get();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof TopicsFragment));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Roses") != null));
        tap(root, findText(root, "Roses"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        find(chat.getFragmentView(), EditText.class).setText("The roses need pruning");
        findText(chat.getFragmentView(), "Send").performClick();
        assertTrue(waitFor(() -> findText(root, "The roses need pruning") != null));

        TLRPC.TL_messages_getReplies req = new TLRPC.TL_messages_getReplies();
        req.peer = MessagesController.getInstance(0).getInputPeer(-3002L);
        req.msg_id = (int) topicId("Roses");
        req.limit = 20;
        TLRPC.messages_Messages thread = (TLRPC.messages_Messages) MessengerServer.getInstance().handleRequest(0, req);
        assertTrue(thread.messages.stream().anyMatch(m -> "The roses need pruning".equals(m.message)));
        // A new message of the group's General topic stays out of the open Roses chat.
        TLRPC.TL_message general = new TLRPC.TL_message();
        general.id = 9001;
        general.message = "Watering at noon";
        general.peer_id = new TLRPC.TL_peerChannel();
        general.peer_id.channel_id = 3002;
        java.util.ArrayList<org.telegram.messenger.MessageObject> arrived = new java.util.ArrayList<>();
        arrived.add(new org.telegram.messenger.MessageObject(0, general, false));
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.didReceiveNewMessages, -3002L, arrived, false);
        assertTrue(chat.messages.stream().noneMatch(m -> m.getId() == 9001));

        activity.onBackPressed();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof TopicsFragment
                && findText(root, "Last message: The roses need pruning") != null));
        activity.getActionBarLayout().removeAllFragments();
    }

    private static long topicId(String title) {
        for (TLRPC.TL_forumTopic topic : MessagesController.getInstance(0).getTopicsController().getTopics(3002)) {
            if (title.equals(topic.title)) {
                return topic.id;
            }
        }
        return -1;
    }

    private static void tap(View root, View target) {
        int[] rootLocation = new int[2];
        int[] location = new int[2];
        root.getLocationOnScreen(rootLocation);
        target.getLocationOnScreen(location);
        float x = location[0] - rootLocation[0] + target.getWidth() / 2f;
        float y = location[1] - rootLocation[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        waitFor(() -> SystemClock.uptimeMillis() - down >= 50);
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        SettingsScreensTestUtil.idle();
    }
}
