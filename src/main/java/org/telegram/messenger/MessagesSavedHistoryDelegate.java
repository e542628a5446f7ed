/*
 * Wraps one saved-history request, keeping the TL_messages_getSavedHistory object alongside the
 * loading parameters, and on completion passes all of them plus the response and error to
 * MessagesController.onSavedHistoryResponse. Its field order is identical to the history
 * delegate's, so the two differ only in request type and target handler.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class MessagesSavedHistoryDelegate implements RequestDelegate {
    public final MessagesController messagesController;
    public final long dialogId;
    public final int count;
    public final int max_id;
    public final int offset_date;
    public final long mergeDialogId;
    public final int classGuid;
    public final int first_unread;
    public final int last_message_id;
    public final int unread_count;
    public final int last_date;
    public final int load_type;
    public final int mode;
    public final long threadMessageId;
    public final int loadIndex;
    public final boolean queryFromServer;
    public final int mentionsCount;
    public final boolean fromCache;
    public final boolean processMessages;
    /**
     * Held by reference, so the handler reads the request object in whatever state it is in when
     * the reply arrives.
     */
    public final TLRPC.TL_messages_getSavedHistory tL_messages_getSavedHistory;

    /**
     * Arguments keep the handler's order; swapping two int parameters such as count and max_id is
     * not caught by the compiler, and an int passed into a long slot also compiles through
     * widening.
     */
    public MessagesSavedHistoryDelegate(MessagesController messagesController, long dialogId, int count, int max_id, int offset_date, long mergeDialogId, int classGuid, int first_unread, int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex, boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLRPC.TL_messages_getSavedHistory tL_messages_getSavedHistory) {
        this.messagesController = messagesController;
        this.dialogId = dialogId;
        this.count = count;
        this.max_id = max_id;
        this.offset_date = offset_date;
        this.mergeDialogId = mergeDialogId;
        this.classGuid = classGuid;
        this.first_unread = first_unread;
        this.last_message_id = last_message_id;
        this.unread_count = unread_count;
        this.last_date = last_date;
        this.load_type = load_type;
        this.mode = mode;
        this.threadMessageId = threadMessageId;
        this.loadIndex = loadIndex;
        this.queryFromServer = queryFromServer;
        this.mentionsCount = mentionsCount;
        this.fromCache = fromCache;
        this.processMessages = processMessages;
        this.tL_messages_getSavedHistory = tL_messages_getSavedHistory;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Response and error are appended after the request object; the handler alone decides how
        // to treat a missing response or a present error.
        MessagesController.onSavedHistoryResponse(messagesController, dialogId, count, max_id, offset_date, mergeDialogId, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode, threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, processMessages, tL_messages_getSavedHistory, response, error);
    }
}
