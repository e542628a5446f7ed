package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Callback for a getHistory request. The request object itself is carried as the last captured
 * value.
 */
public final class MessagesHistoryDelegate implements RequestDelegate {
    public final MessagesController f$0;
    public final long f$1;
    public final int f$2;
    public final int f$3;
    public final int f$4;
    public final long f$5;
    public final int f$6;
    public final int f$7;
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
     * Held by reference, so the handler sees any change made to the request after this delegate
     * was built.
     */
    public final TLRPC.TL_messages_getHistory f$19;

    /**
     * Adjacent ints and longs of the same type accept a swapped pair without a compile error. Keep
     * this order in step with onHistoryResponse.
     */
    public MessagesHistoryDelegate(MessagesController messagesController, long dialogId, int count, int max_id, int offset_date, long mergeDialogId, int classGuid, int first_unread, int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex, boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLRPC.TL_messages_getHistory tL_messages_getHistory) {
        f$0 = messagesController;
        f$1 = dialogId;
        f$2 = count;
        f$3 = max_id;
        f$4 = offset_date;
        f$5 = mergeDialogId;
        f$6 = classGuid;
        f$7 = first_unread;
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
        f$19 = tL_messages_getHistory;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // The captured values come first, then the response and the error.
        MessagesController.onHistoryResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, f$10, f$11, f$12, f$13, f$14, f$15, f$16, f$17, f$18, f$19, response, error);
    }
}
