package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

/** Server errors become readable text in a shown alert; the peer rule tells users from chats. */
@RunWith(RobolectricTestRunner.class)
public class AlertsCreatorTest {

    @Test
    public void processErrorShowsReadableText() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment() {};
        activity.presentFragment(fragment);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = 420;
        error.text = "FLOOD_WAIT_35";
        Dialog dialog = AlertsCreator.processError(0, error, fragment, null);
        assertTrue(dialog.isShowing());
        assertEquals("Too many attempts. Please try again in 35 seconds.",
                ((AlertDialog) dialog).getMessageTextView().getText().toString());

        error.text = "SOMETHING_ELSE";
        dialog = AlertsCreator.processError(0, error, fragment, null);
        assertEquals("An error occurred.\nSOMETHING_ELSE",
                ((AlertDialog) dialog).getMessageTextView().getText().toString());
        assertNull(AlertsCreator.processError(0, null, fragment, null));
    }

    @Test
    public void peerPredicateMatchesUsersAndNegatedChats() {
        PeerTlObjectPredicate user7 = new PeerTlObjectPredicate(7);
        PeerTlObjectPredicate chat7 = new PeerTlObjectPredicate(-7);
        TLRPC.Peer peer = new TLRPC.TL_peerUser();
        peer.user_id = 7;
        TLRPC.Peer channel = new TLRPC.TL_peerChannel();
        channel.channel_id = 7;
        assertTrue(user7.test(peer));
        assertFalse(chat7.test(peer));
        assertTrue(chat7.test(channel));
        assertFalse(user7.test(channel));
        assertFalse(user7.test(null));
    }

    @Test
    public void scheduledMessageIsDeletedFromTheChatsScheduledList() throws Exception {
        java.util.List<org.telegram.tgnet.TLObject> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.telegram.tgnet.ConnectionsManager.setRequestHandler((account, request) -> {
            sent.add(request);
            return new TLRPC.TL_updates();
        });
        try {
            TLRPC.TL_message message = new TLRPC.TL_message();
            message.id = 5;
            message.peer_id = new TLRPC.TL_peerUser();
            message.peer_id.user_id = 1002;
            AlertsCreator.onGroupedMessageSilentButtonClick(1002, true, 0, new org.telegram.messenger.MessageObject(0, message, false), null, null, 0, 0, 0, null, null, null, 0);
            for (int a = 0; a < 500 && sent.stream().noneMatch(r -> r instanceof TLRPC.TL_messages_deleteMessages || r instanceof TLRPC.TL_messages_deleteScheduledMessages); a++) {
                Thread.sleep(10);
            }
            assertTrue(sent.stream().noneMatch(r -> r instanceof TLRPC.TL_messages_deleteMessages));
            TLRPC.TL_messages_deleteScheduledMessages req = (TLRPC.TL_messages_deleteScheduledMessages) sent.stream().filter(r -> r instanceof TLRPC.TL_messages_deleteScheduledMessages).findFirst().get();
            assertEquals(1002, req.peer.user_id);
            assertEquals(java.util.List.of(5), req.id);
        } finally {
            org.telegram.tgnet.ConnectionsManager.setRequestHandler(org.telegram.tgnet.server.MessengerServer.getInstance());
        }
    }
}
