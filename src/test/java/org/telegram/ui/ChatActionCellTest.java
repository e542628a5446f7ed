package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.Cells.ChatActionCell;

import java.util.ArrayList;

/**
 * Service messages arriving in an open chat show as action cells (a call keeps its bubble), and a
 * wallet send finds the cell of its transfer's message to land on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionCellTest {

    @Test
    public void serviceMessagesShowAsActionCellsAndTheTransferCellIsTheSendLanding() throws Exception {
        backend.server.BackendServer.start();
        com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(1002);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.getChatListView() != null && chat.getChatListView().isAttachedToWindow()));

        TLRPC.TL_messageService created = service(9101, new TLRPC.TL_messageActionChannelCreate());
        TLRPC.TL_messageActionGramTransfer transferAction = new TLRPC.TL_messageActionGramTransfer();
        transferAction.amount = 1_500_000_000L;
        transferAction.peer_address = "EQ-test-recipient";
        TLRPC.TL_messageService transfer = service(9102, transferAction);
        TLRPC.TL_messageService call = service(9103, new TLRPC.TL_messageActionPhoneCall());
        ArrayList<MessageObject> arrived = new ArrayList<>();
        arrived.add(new MessageObject(0, created, false));
        arrived.add(new MessageObject(0, transfer, false));
        arrived.add(new MessageObject(0, call, false));
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.didReceiveNewMessages, 1002L, arrived, false);

        TL_wallet.walletTransaction sent = new TL_wallet.walletTransaction();
        sent.amount = -1_500_000_000L;
        sent.peer = new TL_wallet.walletTransactionPeerAddress();
        sent.peer.address = "EQ-test-recipient";
        assertTrue(waitFor(() -> chat.findWalletSendLanding(sent) != null));
        assertEquals(9102, chat.findWalletSendLanding(sent).getMessageObject().getId());
        assertTrue(inActionCell(chat, arrived.get(0).messageText.toString()));

        // Another amount to the same address is another transfer: no landing.
        TL_wallet.walletTransaction other = new TL_wallet.walletTransaction();
        other.amount = -2_000_000_000L;
        other.peer = sent.peer;
        assertNull(chat.findWalletSendLanding(other));
        // The call's message stays a bubble.
        String callText = arrived.get(2).messageText.toString();
        assertNotNull(findText(chat.getChatListView(), callText));
        assertFalse(inActionCell(chat, callText));
        activity.getActionBarLayout().removeAllFragments();
    }

    private static TLRPC.TL_messageService service(int id, TLRPC.MessageAction action) {
        TLRPC.TL_messageService message = new TLRPC.TL_messageService();
        message.id = id;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.peer_id = new TLRPC.TL_peerUser();
        message.peer_id.user_id = 1002;
        message.action = action;
        return message;
    }

    /** Whether the row showing text is an action cell. */
    private static boolean inActionCell(ChatActivity chat, String text) {
        for (int i = 0; i < chat.getChatListView().getChildCount(); i++) {
            android.view.View row = chat.getChatListView().getChildAt(i);
            if (findText(row, text) != null) {
                return row instanceof ChatActionCell;
            }
        }
        return false;
    }
}
