package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Callback for a getReplies request. The request object itself is carried as the last captured
 * value.
 */
public final class MessagesRepliesDelegate implements RequestDelegate {
    public final MessagesController f$0;
    public final int f$1;
    public final int f$2;
    public final int f$3;
    public final int f$4;
    public final int f$5;
    public final long f$6;
    public final long f$7;
    public final int f$8;
    public final int f$9;
    public final int f$10;
    public final int f$11;
    public final int f$12;
    public final long f$13;
    public final int f$14;
    public final boolean f$15;
    public final int f$16;
    public final boolean f$17;
    public final boolean f$18;
    /**
     * Held by reference, so the handler reads the request's current state when the callback fires.
     */
    public final TLRPC.TL_messages_getReplies f$19;

    /**
     * Here five ints come before the two longs, unlike the history delegates. A swapped int still
     * compiles, so match onRepliesResponse exactly.
     */
    public MessagesRepliesDelegate(MessagesController messagesController, int count, int max_id, int offset_date, int classGuid, int first_unread, long dialogId, long mergeDialogId, int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex, boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLRPC.TL_messages_getReplies tL_messages_getReplies) {
        f$0 = messagesController;
        f$1 = count;
        f$2 = max_id;
        f$3 = offset_date;
        f$4 = classGuid;
        f$5 = first_unread;
        f$6 = dialogId;
        f$7 = mergeDialogId;
        f$8 = last_message_id;
        f$9 = unread_count;
        f$10 = last_date;
        f$11 = load_type;
        f$12 = mode;
        f$13 = threadMessageId;
        f$14 = loadIndex;
        f$15 = queryFromServer;
        f$16 = mentionsCount;
        f$17 = fromCache;
        f$18 = processMessages;
        f$19 = tL_messages_getReplies;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // The captured values come first, then the response and the error.
        MessagesController.onRepliesResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, f$10, f$11, f$12, f$13, f$14, f$15, f$16, f$17, f$18, f$19, response, error);
    }
}
