package app.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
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
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.tabs.ForwardMessageObject;

/**
 * A channel post's comments: DiscussionOpener opens the discussion group's chat in thread mode on
 * that post's thread (its root and replies, no other group messages); sending there replies in
 * the thread; a post without a discussion opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionOpenerTest {

    private MessengerServer server;
    private LaunchActivity activity;

    /** The seed with "Daily news" (3001) linked to a discussion group whose message 1 copies the given post, with two replies in its thread and one message outside it. */
    public static MessengerServer.AccountSeed discussionSeed(int postId) {
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        MessengerServer.AccountSeed.SeedChat group = new MessengerServer.AccountSeed.SeedChat();
        group.id = 3003;
        group.title = "News comments";
        group.type = "megagroup";
        seed.chats.add(group);
        for (MessengerServer.AccountSeed.SeedChat chat : seed.chats) {
            if (chat.id == 3001) {
                chat.linked_chat = 3003;
            }
        }
        seed.messages.add(message(1, 0, 0, postId, "Copy of the post"));
        seed.messages.add(message(2, 1002, 1, 0, "Good start of the day"));
        seed.messages.add(message(3, 1003, 2, 0, "Agreed"));
        seed.messages.add(message(4, 1004, 0, 0, "Off-thread chatter"));
        return seed;
    }

    private void start() {
        server = new MessengerServer(discussionSeed(1));
        ConnectionsManager.setRequestHandler(server);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
        controller.loadDialogs(0, 0, 50, false);
        assertTrue(waitFor(() -> controller.getChat(3001L) != null && activity.getLastFragment() != null));
        // the opener's caller is a screen on the stack (the timeline page), not the home that holds the tabs
        activity.presentFragment(new org.telegram.ui.DialogsActivity(null));
        ShadowLooper.idleMainLooper();
    }

    private static MessengerServer.AccountSeed.SeedMessage message(int id, long from, int replyTo, int discusses, String text) {
        MessengerServer.AccountSeed.SeedMessage m = new MessengerServer.AccountSeed.SeedMessage();
        m.peer = "channel:3003";
        m.id = id;
        m.from = from;
        m.date = 1765790000 + id * 60;
        m.text = text;
        m.reply_to = replyTo;
        m.discusses = discusses;
        return m;
    }

    private ForwardMessageObject post(int id) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(UserConfig.selectedAccount).getInputPeer(-3001L);
        req.limit = 50;
        for (TLRPC.Message message : ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages) {
            if (message.id == id) {
                return new ForwardMessageObject(UserConfig.selectedAccount, message, null, 0, null, null, null, null);
            }
        }
        throw new AssertionError("no post " + id);
    }

    private DiscussionOpener opener() {
        int account = UserConfig.selectedAccount;
        return new DiscussionOpener(MessagesController.getInstance(account), ConnectionsManager.getInstance(account));
    }

    @After
    public void restoreServer() {
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
        MessagesController.getInstance(UserConfig.selectedAccount).loadDialogs(0, 0, 50, false);
        waitFor(() -> false, 20);
    }

    @Test
    public void opensThePostsThreadAndRepliesInIt() {
        start();
        ForwardMessageObject post = post(1);
        assertEquals(2, post.messageOwner.replies.replies);
        opener().openDiscussion(post, activity.getLastFragment());
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity && ((ChatActivity) activity.getLastFragment()).messages.size() >= 3));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(-3003L, chat.getDialogId());
        assertEquals(1, chat.threadMessageObject.getId());
        assertEquals("[3, 2, 1]", ids(chat.messages));

        // Send in thread mode: the new message replies to the root and shows in the thread.
        View root = chat.getFragmentView();
        find(root, EditText.class, null).setText("Thanks");
        find(root, TextView.class, "Send").performClick();
        assertTrue(waitFor(() -> chat.messages.size() == 4));
        MessageObject sent = chat.messages.get(0);
        assertEquals("Thanks", sent.messageText.toString());
        assertEquals(1, sent.messageOwner.reply_to.reply_to_msg_id);
        assertTrue(chat.isInThread(sent));
        assertFalse(chat.isInThread(new MessageObject(UserConfig.selectedAccount, find(server, 4), false)));
    }

    @Test
    public void postWithoutDiscussionOpensNothing() {
        start();
        BaseFragment before = activity.getLastFragment();
        DiscussionOpener opener = opener();
        opener.openDiscussion(post(4), before);
        assertTrue(waitFor(opener::getFinished));
        waitFor(() -> false, 20);
        assertTrue(opener.getEmptyDiscussion());
        assertSame(before, activity.getLastFragment());
    }

    private static TLRPC.Message find(MessengerServer server, int id) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(UserConfig.selectedAccount).getInputPeer(-3003L);
        req.limit = 50;
        for (TLRPC.Message message : ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages) {
            if (message.id == id) {
                return message;
            }
        }
        throw new AssertionError("no message " + id);
    }

    private static String ids(ArrayList<MessageObject> messages) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (MessageObject m : messages) {
            ids.add(m.getId());
        }
        return ids.toString();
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

    private static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 500);
    }

    private static boolean waitFor(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // the opener presents the chat and hands it the page after delays (50 ms, 200 ms)
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }
}
