package org.telegram.ui.Components;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * The admin's delete-messages sheet (delete, ban or report a group member's messages). The sheet is
 * not built yet; here are the filters that pick a member's messages out of a selection
 * (DeleteMessagePeerPredicate, DeleteMessageObjectPredicate).
 */
public class DeleteMessagesBottomSheet {

    /** Whether the message was sent by this peer (a user, a basic group or a channel). */
    public static boolean filterMessageByPeer(TLRPC.InputPeer peer, MessageObject messageObject) {
        if (peer == null || messageObject == null) {
            return false;
        }
        long peerId = peer.user_id != 0 ? peer.user_id : peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id;
        return peerId != 0 && messageObject.getFromChatId() == peerId;
    }

    /** Whether the message was sent by this user, chat or peer. */
    public static boolean filterMessageByObject(TLObject object, MessageObject messageObject) {
        return messageObject != null && AlertsCreator.matchesPeer(messageObject.getFromChatId(), object);
    }
}
