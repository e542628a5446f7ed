/*
 * Handles the reply to a messages.search request that carries a VisibleReaction, handing the
 * response, the error and the captured context to
 * MediaDataController.processReactionSearchResponse. The context is the dialog and merge dialog
 * ids, the request, a guid, a message id, a topic id, a user, a chat, a first-query flag and the
 * reaction.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.Reactions.ReactionsLayoutInBubble;

public final class SearchRequestDelegate implements RequestDelegate {
    public final MediaDataController controller;
    public final long dialogId;
    public final TLRPC.TL_messages_search request;
    public final long mergeDialogId;
    public final int guid;
    public final int messageId;
    public final long topicId;
    public final TLRPC.User user;
    public final TLRPC.Chat chat;
    public final boolean firstQuery;
    public final ReactionsLayoutInBubble.VisibleReaction reaction;

    public SearchRequestDelegate(MediaDataController mediaDataController, long dialogId, TLRPC.TL_messages_search request, long mergeDialogId, int guid, int messageId, long topicId, TLRPC.User user, TLRPC.Chat chat, boolean firstQuery, ReactionsLayoutInBubble.VisibleReaction visibleReaction) {
        this.controller = mediaDataController;
        this.dialogId = dialogId;
        this.request = request;
        this.mergeDialogId = mergeDialogId;
        this.guid = guid;
        this.messageId = messageId;
        this.topicId = topicId;
        this.user = user;
        this.chat = chat;
        this.firstQuery = firstQuery;
        this.reaction = visibleReaction;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Response and error are passed through unchecked, so whichever of them is null is left
        // for the handler to deal with.
        MediaDataController.processReactionSearchResponse(this.controller, this.dialogId, this.request, this.mergeDialogId, this.guid, this.messageId, this.topicId, this.user, this.chat, this.firstQuery, this.reaction, response, error);
    }
}
