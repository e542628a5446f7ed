/*
 * Receives the answer to a messages.search request and routes it, with the search context captured
 * at creation, to MediaDataController.processMessagesSearchResponse. The context covers the
 * request and query text, the first-query and load-more flags, the jump-to-message flag, a guid,
 * the primary and merge dialog ids, a direction, topic and saved-dialog ids, and a user and a
 * chat. Nothing is computed here, and every value reaches the handler exactly as it was passed to
 * the constructor.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class MessagesSearchDelegate implements RequestDelegate {
    public final MediaDataController controller;
    public final TLRPC.TL_messages_search request;
    public final boolean firstQuery;
    public final String query;
    public final boolean jumpToMessage;
    public final int guid;
    public final boolean loadMore;
    public final long dialogId;
    public final long mergeDialogId;
    public final int direction;
    public final long topicId;
    public final long savedDialogId;
    public final TLRPC.User user;
    public final TLRPC.Chat chat;

    public MessagesSearchDelegate(MediaDataController mediaDataController, TLRPC.TL_messages_search request, boolean firstQuery, String query, boolean jumpToMessage, int guid, boolean loadMore, long dialogId, long mergeDialogId, int direction, long topicId, long savedDialogId, TLRPC.User user, TLRPC.Chat chat) {
        this.controller = mediaDataController;
        this.request = request;
        this.firstQuery = firstQuery;
        this.query = query;
        this.jumpToMessage = jumpToMessage;
        this.guid = guid;
        this.loadMore = loadMore;
        this.dialogId = dialogId;
        this.mergeDialogId = mergeDialogId;
        this.direction = direction;
        this.topicId = topicId;
        this.savedDialogId = savedDialogId;
        this.user = user;
        this.chat = chat;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Both response and error are forwarded without checks, so the handler decides how a null
        // response or a non-null error is treated.
        MediaDataController.processMessagesSearchResponse(this.controller, this.request, this.firstQuery, this.query, this.jumpToMessage, this.guid, this.loadMore, this.dialogId, this.mergeDialogId, this.direction, this.topicId, this.savedDialogId, this.user, this.chat, response, error);
    }
}
