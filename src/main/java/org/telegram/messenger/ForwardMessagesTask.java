/*
 * Defers one call to SendMessagesHelper.forwardMessages. The constructor stores eleven values: the
 * helper, a forward request, a dialog id, flags, two booleans, grouped messages, two id lists, a
 * top message and a peer. run forwards them in that exact order.
 */
package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ForwardMessagesTask implements Runnable {
    public final SendMessagesHelper sendHelper;
    public final TLRPC.TL_messages_forwardMessages forwardRequest;
    public final long dialogId;
    public final int flags;
    public final boolean notify;
    public final boolean dropAuthor;
    public final LongSparseArray groupedMessages;
    /**
     * Both id lists are raw ArrayLists held by reference; their element types are unchecked here,
     * and they stay shared with the caller.
     */
    public final ArrayList messageIds;
    public final ArrayList randomIds;
    public final MessageObject topMessage;
    public final TLRPC.Peer fromPeer;

    /**
     * The booleans notify and dropAuthor sit side by side, as do messageIds and randomIds, so a
     * swapped pair compiles silently.
     */
    public ForwardMessagesTask(SendMessagesHelper sendHelper, TLRPC.TL_messages_forwardMessages forwardRequest, long dialogId, int flags, boolean notify, boolean dropAuthor, LongSparseArray groupedMessages, ArrayList messageIds, ArrayList randomIds, MessageObject topMessage, TLRPC.Peer fromPeer) {
        this.sendHelper = sendHelper;
        this.forwardRequest = forwardRequest;
        this.dialogId = dialogId;
        this.flags = flags;
        this.notify = notify;
        this.dropAuthor = dropAuthor;
        this.groupedMessages = groupedMessages;
        this.messageIds = messageIds;
        this.randomIds = randomIds;
        this.topMessage = topMessage;
        this.fromPeer = fromPeer;
    }

    @Override
    public void run() {
        SendMessagesHelper.forwardMessages(
                sendHelper,
                forwardRequest,
                dialogId,
                flags,
                notify,
                dropAuthor,
                groupedMessages,
                messageIds,
                randomIds,
                topMessage,
                fromPeer
        );
    }
}
