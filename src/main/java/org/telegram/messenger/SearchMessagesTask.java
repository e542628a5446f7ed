/*
 * Defers one call to MediaDataController.searchMessages. The constructor stores thirteen values in
 * final fields: the request, its response, a message list, two flags, a date range, a user and a
 * chat. run passes them back by position, with the controller first.
 */
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class SearchMessagesTask implements Runnable {
    public final MediaDataController mediaDataController;
    public final TLRPC.TL_messages_search searchRequest;
    public final long dialogId;
    public final long peerId;
    public final int searchType;
    public final TLRPC.messages_Messages response;
    /**
     * Raw ArrayList kept by reference, so edits the caller makes before run are seen by it.
     */
    public final ArrayList messageObjects;
    public final boolean fromCache;
    public final boolean reverseOrder;
    public final long minDate;
    public final long maxDate;
    public final TLRPC.User user;
    public final TLRPC.Chat chat;

    /**
     * Arguments are positional and several share a type: two long ids, two boolean flags and two
     * long dates. A swapped pair compiles without error.
     */
    public SearchMessagesTask(MediaDataController mediaDataController, TLRPC.TL_messages_search searchRequest, long dialogId, long peerId, int searchType, TLRPC.messages_Messages response, ArrayList messageObjects, boolean fromCache, boolean reverseOrder, long minDate, long maxDate, TLRPC.User user, TLRPC.Chat chat) {
        this.mediaDataController = mediaDataController;
        this.searchRequest = searchRequest;
        this.dialogId = dialogId;
        this.peerId = peerId;
        this.searchType = searchType;
        this.response = response;
        this.messageObjects = messageObjects;
        this.fromCache = fromCache;
        this.reverseOrder = reverseOrder;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.user = user;
        this.chat = chat;
    }

    @Override
    public void run() {
        MediaDataController.searchMessages(mediaDataController, searchRequest, dialogId, peerId, searchType, response, messageObjects, fromCache, reverseOrder, minDate, maxDate, user, chat);
    }
}
