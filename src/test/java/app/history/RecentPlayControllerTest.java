package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lanmerex.recentplay.RecentPlayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.CoroutineScope;

/**
 * A play-history item opens its chat at the played message, even when that message lies beyond
 * the chat's first page of history (older pages load until it is in, then the list goes to it).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecentPlayControllerTest {

    @After
    public void sharedServer() {
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
    }

    @Test
    public void openChatOpensAtPlayedMessage() {
        // A server of its own whose seed adds 40 newer messages to Bea's chat, so her oldest
        // message is not on the chat's first page (30).
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        for (int a = 0; a < 40; a++) {
            MessengerServer.AccountSeed.SeedMessage filler = new MessengerServer.AccountSeed.SeedMessage();
            filler.peer = "user:1002";
            filler.id = 9000 + a;
            filler.from = 1002;
            filler.date = 1900000000 + a;
            filler.text = "filler " + a;
            seed.messages.add(filler);
        }
        MessengerServer server = new MessengerServer(seed);
        ConnectionsManager.setRequestHandler(server);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogsActivity list = new DialogsActivity(new Bundle());
        activity.presentFragment(list);
        idle(300);

        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(0).getInputPeer(1002L);
        req.limit = 100;
        TLRPC.messages_Messages history = (TLRPC.messages_Messages) server.handleRequest(0, req);
        TLRPC.Message played = history.messages.get(history.messages.size() - 1);
        played.dialog_id = 1002L;

        RecentPlayInfo info = new RecentPlayInfo(990100L, "clip.mp4", 4096, 60_000, null, 0, 0, played.id, 1002L, 1_000, 0f, false, false);
        info.setMessageObject(new MessageObject(0, played, false));
        new RecentPlayController(new FragmentHost() {
            public BaseFragment getBaseFragment() { return list; }
            public void onAttach() { }
            public CoroutineScope getViewScope() { return null; }
            public void onResult(Object result) { }
        }).openChat(info);

        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(1002L, chat.getDialogId());
        assertTrue(waitFor(() -> chat.highlightMessageId == 0));
        assertTrue(chat.messages.size() > 40);
        assertEquals(played.id, chat.messages.get(chat.messages.size() - 1).getId());
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 500; a++) {
            idle(16);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10); // the stand-in server answers on another thread
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
