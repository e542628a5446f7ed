package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;

/**
 * The feed's forward to one chat opens that chat with the videos in its input panel
 * (showFieldPanelForForward): Send posts the typed text first, then forwards the videos there;
 * a second Send has nothing left to forward.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardPanelTest {

    private static ArrayList<TLRPC.Message> history(MessengerServer server, TLRPC.InputPeer peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = peer;
        req.limit = 50;
        return ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Points the requests back at the shared server that other tests read, and reloads its dialogs. */
    @org.junit.After
    public void restoreServer() throws Exception {
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
        MessagesController.getInstance(UserConfig.selectedAccount).loadDialogs(0, 0, 50, false);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void sendPostsTextThenForwardsThePanelsVideos() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        int account = UserConfig.selectedAccount;
        MessagesController controller = MessagesController.getInstance(account);
        controller.loadDialogs(0, 0, 50, false);
        waitFor(() -> controller.getChat(3001L) != null && controller.getUser(1002L) != null);
        ArrayList<MessageObject> videos = new ArrayList<>();
        for (TLRPC.Message message : history(server, controller.getInputPeer(-3001L))) {
            if (message.media != null) {
                videos.add(0, new MessageObject(account, message, false));
            }
        }
        int before = history(server, controller.getInputPeer(1002L)).size();

        ChatActivity chat = ChatActivity.of(1002L);
        assertTrue(chat.onFragmentCreate());
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.lang.reflect.Field actionBar = org.telegram.ui.ActionBar.BaseFragment.class.getDeclaredField("actionBar");
        actionBar.setAccessible(true);
        actionBar.set(chat, chat.createActionBar(activity));
        View root = chat.createView(activity);
        chat.showFieldPanelForForward(true, videos);
        find(root, EditText.class, null).setText("Look");
        TextView send = find(root, TextView.class, "Send");
        assertNotNull(send);
        send.performClick();
        waitFor(() -> history(server, controller.getInputPeer(1002L)).size() >= before + 3);
        send.performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<TLRPC.Message> messages = history(server, controller.getInputPeer(1002L));
        assertEquals(before + 3, messages.size());
        // Newest first: the two forwarded videos, then the typed text.
        assertNotNull(messages.get(0).fwd_from);
        assertNotNull(messages.get(1).media);
        assertEquals("Look", messages.get(2).message);
        chat.onFragmentDestroy();
    }
}
