/*
 * Captures the full state of one bulk message-load request and replays it into
 * MessagesController.onBulkMessagesResponse once the reply or error arrives. The constructor
 * stores every argument in a final field, and run adds only the response and error at the end, so
 * the handler sees the request parameters exactly as they were at construction.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class MessagesBulkRequestDelegate implements RequestDelegate {
    public final MessagesController messagesController;
    public final long dialogId;
    public final long mergeDialogId;
    public final int count;
    public final int max_id;
    public final int offset_date;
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
     * Parameter order here differs from MessagesCountDelegate's, where count and max_id precede
     * dialogId; callers must match this class's order, since most arguments are int or long and
     * swapping two ints compiles silently.
     */
    public MessagesBulkRequestDelegate(MessagesController messagesController, long dialogId, long mergeDialogId, int count, int max_id, int offset_date, int classGuid, int first_unread, int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex, boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages) {
        this.messagesController = messagesController;
        this.dialogId = dialogId;
        this.mergeDialogId = mergeDialogId;
        this.count = count;
        this.max_id = max_id;
        this.offset_date = offset_date;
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
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Forwards the fields in the handler's declared order followed by response and error;
        // neither is checked here, so empty or failed replies are left to the handler.
        MessagesController.onBulkMessagesResponse(messagesController, dialogId, mergeDialogId, count, max_id, offset_date, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode, threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, processMessages, response, error);
    }
}
