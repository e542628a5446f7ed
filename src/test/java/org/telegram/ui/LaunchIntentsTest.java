package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * LaunchActivity's intents: a t.me link to a seeded username opens its chat, an unknown name opens
 * nothing and shows an error; shared text, or a shared vCard's contact card, goes to the chat picked in the picker.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchIntentsTest {

    @Test
    public void linksResolveUsernameOrShowError() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/bea")));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        assertEquals(1002L, ((ChatActivity) activity.getLastFragment()).getDialogId());
        int count = activity.getMainFragmentsCount();

        View root = activity.getWindow().getDecorView();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=nobody_here_42")));
        assertTrue(waitFor(() -> find(root, activity.getString(org.telegram.messenger.R.string.NoUsernameFound)) != null));
        assertEquals(count, activity.getMainFragmentsCount());
    }

    /** A comment's link opens the post's thread in the discussion group, scrolled to the comment; a post without one opens the channel at the post. */
    @Test
    public void commentLinkOpensPostsThread() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/dailynews/1?comment=3")));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity && ((ChatActivity) activity.getLastFragment()).threadMessageObject != null));
        ChatActivity thread = (ChatActivity) activity.getLastFragment();
        assertEquals(-3004L, thread.getDialogId());
        assertEquals(1, thread.threadMessageObject.getId());
        assertTrue(waitFor(() -> thread.highlightMessageId == 0 && thread.messages.stream().anyMatch(m -> m.getId() == 3)));

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/dailynews/4?comment=1")));
        assertTrue(waitFor(() -> activity.getLastFragment() != thread && activity.getLastFragment() instanceof ChatActivity));
        assertEquals(-3001L, ((ChatActivity) activity.getLastFragment()).getDialogId());
        activity.getActionBarLayout().removeAllFragments();
    }

    /** A post's link by its channel's id opens the channel (asked for by id) at the post. */
    @Test
    public void privatePostLinkOpensChannelAtPost() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/c/3001/2")));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(-3001L, chat.getDialogId());
        assertTrue(waitFor(() -> chat.highlightMessageId == 0 && chat.messages.stream().anyMatch(m -> m.getId() == 2)));
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void sharedTextGoesToPickedChat() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Look at this link");
        shareToChenWei(share, "Look at this link");
    }

    /** Starts the app with the share, picks Chen Wei in the picker: his chat opens and its last message is expected. */
    private static LaunchActivity shareToChenWei(Intent share, String expected) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, share).setup().get();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof DialogsActivity));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Chen Wei") != null));
        tap(root, find(root, "Chen Wei"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        assertEquals(1003L, ((ChatActivity) activity.getLastFragment()).getDialogId());
        assertFalse(activity.getLastFragment() instanceof DialogsActivity);

        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(1003L);
        req.limit = 10;
        assertTrue(waitFor(() -> {
            TLRPC.messages_Messages res = (TLRPC.messages_Messages) MessengerServer.getInstance().handleRequest(0, req);
            return !res.messages.isEmpty() && expected.equals(res.messages.get(0).message);
        }));
        return activity;
    }

    @Test
    public void sharedContactGoesToPickedChatAsCard() throws Exception {
        java.io.File vcf = java.io.File.createTempFile("contact", ".vcf");
        java.nio.file.Files.write(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Rossi;Maria;;;\r\nTEL;TYPE=CELL:+39 333 123 4567\r\nEND:VCARD\r\n".getBytes());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/x-vcard");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vcf));
        LaunchActivity activity = shareToChenWei(share, "Maria Rossi\n+393331234567");
        activity.getActionBarLayout().removeAllFragments();
        vcf.delete();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 500; a++) {
            idle(16);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10); // real time: the stand-in server answers on another thread
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int a = 0; a < group.getChildCount(); a++) {
                View found = find(group.getChildAt(a), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int a = 0; a < group.getChildCount(); a++) {
                View found = findEditText(group.getChildAt(a));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        idle(50);
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        idle(400);
    }

    @Test
    public void startGroupLinkAddsBotToPickedGroup() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        try {
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            assertTrue(waitFor(() -> MessagesController.getInstance(0).getChat(2001L) != null));
            int count = activity.getMainFragmentsCount();
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/helper_bot?startgroup=hello")));
            assertTrue(waitFor(() -> activity.getMainFragmentsCount() == count + 1 && activity.getLastFragment() instanceof DialogsActivity));
            DialogsActivity picker = (DialogsActivity) activity.getLastFragment();

            // A private chat can't take the bot: a note, and the picker stays.
            picker.didSelectDialog(1002L);
            View root = activity.getWindow().getDecorView();
            assertTrue(waitFor(() -> find(root, activity.getString(org.telegram.messenger.R.string.BotStartGroupPickGroup)) != null));
            assertTrue(activity.getLastFragment() == picker);

            picker.didSelectDialog(-2001L);
            assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
            assertEquals(-2001L, ((ChatActivity) activity.getLastFragment()).getDialogId());
            TLRPC.TL_messages_getFullChat full = new TLRPC.TL_messages_getFullChat();
            full.chat_id = 2001L;
            TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) server.handleRequest(0, full);
            assertTrue(res.users.stream().anyMatch(u -> u.id == 1005L));
            activity.getActionBarLayout().removeAllFragments();
        } finally {
            SettingsScreensTestUtil.restoreServer();
            // the controller keeps the shared server's group again, as other tests read it
            TLRPC.TL_messages_getFullChat shared = new TLRPC.TL_messages_getFullChat();
            shared.chat_id = 2001L;
            MessagesController.getInstance(0).putChats(((TLRPC.TL_messages_chatFull) MessengerServer.getInstance().handleRequest(0, shared)).chats, false);
        }
    }

    /** A link request's answer (LaunchRequestDelegate3): the peer it resolves to opens; an error shows instead. */
    @Test
    public void linkRequestAnswerOpensResolvedPeerOrShowsError() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC.TL_contacts_resolvedPeer peer = new TLRPC.TL_contacts_resolvedPeer();
        peer.peer = new TLRPC.TL_peerUser();
        peer.peer.user_id = 1004;
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.id = 1004;
        user.first_name = "Dara";
        peer.users.add(user);
        new LaunchRequestDelegate3(activity, 0, null, 0, 0, null, null, null, null, 0, null, 0).run(peer, null);
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        assertEquals(1004L, ((ChatActivity) activity.getLastFragment()).getDialogId());
        int count = activity.getMainFragmentsCount();

        TLRPC.TL_error error = new TLRPC.TL_error();
        error.text = "INVITE_HASH_EXPIRED";
        new LaunchRequestDelegate3(activity, 0, null, 0, 0, null, null, null, null, 0, null, 0).run(null, error);
        assertTrue(waitFor(() -> find(activity.getWindow().getDecorView(), "INVITE_HASH_EXPIRED") != null));
        assertEquals(count, activity.getMainFragmentsCount());
        activity.getActionBarLayout().removeAllFragments();
    }
}
