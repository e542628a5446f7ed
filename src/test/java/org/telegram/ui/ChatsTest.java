package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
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
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Through LaunchActivity: the chat list shows the stand-in server's dialogs and a tap opens that
 * chat; a message typed and sent in a chat comes back from the server into its history.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatsTest {

    @Test
    public void chatListShowsServerDialogsAndTapOpensChat() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(new DialogsActivity(new Bundle()));
        View root = activity.getWindow().getDecorView();
        // Seeded dialogs: Bea's private chat and the "Weekend trip" group, each with its last message.
        assertTrue(waitFor(() -> find(root, "Bea Lindqvist") != null && find(root, "Weekend trip") != null));

        tap(root, find(root, "Bea Lindqvist"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(1002L, chat.getDialogId());
        assertTrue(waitFor(() -> find(root, "Hi Alex! Are you coming on Saturday?") != null));

        activity.onBackPressed();
        idle(400);
        assertTrue(activity.getLastFragment() instanceof DialogsActivity);
    }

    @Test
    public void sentMessageAppearsInHistory() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(new DialogsActivity(new Bundle()));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Chen Wei") != null));
        tap(root, find(root, "Chen Wei"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(1003L, chat.getDialogId());
        assertTrue(waitFor(() -> !chat.messages.isEmpty()));
        int before = chat.messages.size();

        EditText field = (EditText) findEditText(root);
        assertNotNull(field);
        field.setText("  See you at the station  ");
        tap(root, find(root, "Send"));
        assertEquals("", field.getText().toString());
        assertTrue(waitFor(() -> find(root, "See you at the station") != null));
        assertEquals(before + 1, chat.messages.size());
        assertTrue(chat.messages.get(0).isOut());
        assertEquals("See you at the station", chat.messages.get(0).messageText.toString());

        // Blank text sends nothing.
        field.setText("   ");
        tap(root, find(root, "Send"));
        idle(300);
        assertEquals(before + 1, chat.messages.size());

        // Back in the list, the chat's row shows the sent message as its last one.
        activity.onBackPressed();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof DialogsActivity && find(root, "See you at the station") != null));
    }

    /** The search bot's answer comes while its chat is open: read, so the chat list's row counts no unread message. */
    @Test
    public void answerArrivingInOpenChatIsRead() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the bot is no dialog of the account yet: resolving its username, as its link does, makes it known
        TLRPC.TL_contacts_resolveUsername resolve = new TLRPC.TL_contacts_resolveUsername();
        resolve.username = "channel_search_bot";
        MessagesController.getInstance(0).putUsers(((TLRPC.TL_contacts_resolvedPeer) MessengerServer.getInstance().handleRequest(0, resolve)).users, false);
        activity.presentFragment(ChatActivity.of(1006L));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findEditText(root) != null));
        ((EditText) findEditText(root)).setText("garden");
        tap(root, find(root, "Send"));
        assertTrue(waitFor(() -> find(root, "Gardeners https://t.me/gardeners") != null));
        assertEquals(0, MessagesController.getInstance(0).dialogs_dict.get(1006L).unread_count);
        activity.getActionBarLayout().removeAllFragments();
    }

    /** Scrolling to the oldest loaded message asks for the page before it, down to the chat's first message. */
    @Test
    public void scrollingToTheOldestLoadsEarlierHistory() {
        // 40 more messages in Chen's chat than one page holds
        for (int a = 1; a <= 40; a++) {
            TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
            TLRPC.TL_inputPeerUser peer = new TLRPC.TL_inputPeerUser();
            peer.user_id = 1003;
            req.peer = peer;
            req.message = "Note " + a;
            req.random_id = 7000 + a;
            MessengerServer.getInstance().handleRequest(0, req);
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(1003L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> !chat.messages.isEmpty()));
        assertEquals(30, chat.messages.size());
        assertTrue(waitFor(() -> {
            chat.getChatListView().scrollToPosition(chat.messages.size() - 1);
            return chat.messages.stream().anyMatch(m -> "Note 1".contentEquals(m.messageText));
        }));
        assertTrue(chat.messages.size() > 40);
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void pickerHandsTappedDialogToDelegate() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        ArrayList<MessagesStorage.TopicKey> picked = new ArrayList<>();
        picker.setDelegate((fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment) -> {
            assertSame(picker, fragment);
            picked.addAll(dids);
            return true;
        });
        activity.presentFragment(picker);
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Weekend trip") != null));

        tap(root, find(root, "Weekend trip"));
        assertEquals(1, picked.size());
        assertEquals(MessagesStorage.TopicKey.of(-2001L, 0), picked.get(0));
        assertSame(picker, activity.getLastFragment());
    }

    @Test
    public void refusedSendShowsServerError() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(new DialogsActivity(new Bundle()));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Daily news") != null));
        tap(root, find(root, "Daily news"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity channel = (ChatActivity) activity.getLastFragment();
        assertTrue(waitFor(() -> !channel.messages.isEmpty()));
        int before = channel.messages.size();

        // A broadcast channel the account did not create takes no messages from it.
        ((EditText) findEditText(root)).setText("Hello channel");
        tap(root, find(root, "Send"));
        assertTrue(waitFor(() -> find(root, "CHAT_WRITE_FORBIDDEN") != null));
        assertEquals(before, channel.messages.size());
    }

    @Test
    public void menuEditsAndDeletesOwnMessageOnly() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(new DialogsActivity(new Bundle()));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Bea Lindqvist") != null));
        tap(root, find(root, "Bea Lindqvist"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();

        // A message of the other user offers Reply and Delete, but no Edit.
        assertTrue(waitFor(() -> find(root, "Hi Alex! Are you coming on Saturday?") != null));
        find(root, "Hi Alex! Are you coming on Saturday?").performLongClick();
        idle(300);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(menu, "Reply"));
        assertNotNull(find(menu, "Delete"));
        assertTrue(find(menu, "Edit") == null);
        int repliedId = chat.messages.stream().filter(m -> "Hi Alex! Are you coming on Saturday?".contentEquals(m.messageText)).findFirst().get().getId();
        find(menu, "Reply").performClick();
        idle(300);

        // sent as a reply to that message
        EditText field = (EditText) findEditText(root);
        field.setText("Typo mesage");
        tap(root, find(root, "Send"));
        assertTrue(waitFor(() -> find(root, "Typo mesage") != null && chat.messages.get(0).getId() > 0));
        int id = chat.messages.get(0).getId();
        assertEquals(repliedId, serverMessage(id).reply_to.reply_to_msg_id);

        find(root, "Typo mesage").performLongClick();
        idle(300);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit").performClick();
        idle(300);
        assertEquals("Typo mesage", field.getText().toString());
        field.setText("Typo message");
        tap(root, find(root, "Send"));
        assertTrue(waitFor(() -> find(root, "Typo message") != null));
        assertTrue(find(root, "Typo mesage") == null);
        assertEquals("Typo message", serverText(id));
        // the chat list's row shows the edited text, and after the delete the newest message left
        assertEquals("Typo message", MessagesController.getInstance(0).dialogMessage.get(1002L).get(0).messageText.toString());

        find(root, "Typo message").performLongClick();
        idle(300);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        assertTrue(waitFor(() -> find(root, "Typo message") == null));
        assertEquals(null, serverText(id));
        assertFalse(chat.messages.stream().anyMatch(m -> m.getId() == id));
        assertEquals(chat.messages.get(0).getId(), MessagesController.getInstance(0).dialogMessage.get(1002L).get(0).getId());
    }

    /** The text the stand-in server holds for message id in Bea's chat, or null if it is gone. */
    private static String serverText(int id) {
        TLRPC.Message message = serverMessage(id);
        return message == null ? null : message.message;
    }

    private static TLRPC.Message serverMessage(int id) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(1002L);
        req.limit = 100;
        TLRPC.messages_Messages res = (TLRPC.messages_Messages) MessengerServer.getInstance().handleRequest(0, req);
        for (TLRPC.Message m : res.messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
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

    /** A quick finger across the middle of root, to the left (direction -1) or to the right. */
    private static void fling(View root, int direction) {
        float y = root.getHeight() / 2f;
        float from = root.getWidth() * (direction < 0 ? 0.8f : 0.2f);
        float to = root.getWidth() * (direction < 0 ? 0.2f : 0.8f);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5f, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(300);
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
    public void headerOpensProfileWithBioAndGroupMembers() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(1002L));
        View root = activity.getWindow().getDecorView();
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        chat.getActionBar().getTitleTextView().performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ProfileActivity));
        ProfileActivity profile = (ProfileActivity) activity.getLastFragment();
        assertEquals(1002L, profile.getDialogId());
        // The bio comes from users.getFullUser; the link from the username.
        assertTrue(waitFor(() -> find(root, "Photographer") != null && find(root, "t.me/bea") != null));

        // The switch mutes the dialog (what MessagesController.isDialogMuted reads) and unmutes it.
        tap(root, find(root, "Notifications"));
        assertTrue(MessagesController.getInstance(0).isDialogMuted(1002L, 0));
        tap(root, find(root, "Notifications"));
        assertFalse(MessagesController.getInstance(0).isDialogMuted(1002L, 0));

        // A basic group lists its members (messages.getFullChat); a member row opens that member.
        activity.presentFragment(ProfileActivity.of(-2001L));
        assertTrue(waitFor(() -> find(root, "Chen Wei") != null && find(root, "3 members") != null));
        tap(root, find(root, "Chen Wei"));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ProfileActivity
                && ((ProfileActivity) activity.getLastFragment()).getDialogId() == 1003L));
    }

    @Test
    public void forwardSendsMessageToPickedChat() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(1002L));
        View root = activity.getWindow().getDecorView();
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertTrue(waitFor(() -> find(root, "Hi Alex! Are you coming on Saturday?") != null));
        find(root, "Hi Alex! Are you coming on Saturday?").performLongClick();
        idle(300);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forward").performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof DialogsActivity && find(root, "Chen Wei") != null));
        tap(root, find(root, "Chen Wei"));
        assertTrue(waitFor(() -> activity.getLastFragment() == chat));

        // The server holds the copy in Chen's chat, sent by this account with the original author.
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(1003L);
        req.limit = 1;
        assertTrue(waitFor(() -> {
            TLRPC.messages_Messages res = (TLRPC.messages_Messages) MessengerServer.getInstance().handleRequest(0, req);
            TLRPC.Message last = res.messages.get(0);
            return "Hi Alex! Are you coming on Saturday?".equals(last.message) && last.out
                    && last.fwd_from != null && last.fwd_from.from_id.user_id == 1002L;
        }));

        // A broadcast channel that is not the account's refuses the copy; the chat shows why.
        find(root, "Hi Alex! Are you coming on Saturday?").performLongClick();
        idle(300);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forward").performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof DialogsActivity && find(root, "Daily news") != null));
        tap(root, find(root, "Daily news"));
        assertTrue(waitFor(() -> activity.getLastFragment() == chat && find(root, "CHAT_WRITE_FORBIDDEN") != null));
    }

    @Test
    public void tapOnMediaMessageOpensPhotoViewer() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(-3001L));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Harbour webcam at sunrise") != null));
        // a text message has nothing to show full screen
        tap(root, find(root, "Weather: sunny weekend ahead"));
        assertFalse(PhotoViewer.getInstance().isVisible());
        // the channel's video post opens in the viewer
        tap(root, find(root, "Harbour webcam at sunrise"));
        assertTrue(PhotoViewer.getInstance().isVisible());
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the chat's two videos, newest first: a fling to the left shows the other one
        assertNotNull(find(viewer, "1 of 2"));
        fling(viewer, -1);
        assertNotNull(find(viewer, "2 of 2"));
        assertNotNull(find(viewer, "Morning headlines in one minute"));
        PhotoViewer.getInstance().closePhoto(false);
    }
}
