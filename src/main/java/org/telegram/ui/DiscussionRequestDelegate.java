/*
 * Carries the context of a discussion-message request and, when the reply arrives, forwards it
 * with the response and error to the static LaunchActivity.handleDiscussionMessageResponse. Its
 * fields are final and set only by the constructor, and run passes them in constructor order
 * followed by response and error.
 */
package org.telegram.ui;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class DiscussionRequestDelegate implements RequestDelegate {
    public final LaunchActivity launchActivity;
    public final int requestIndex;
    public final TLRPC.Chat chat;
    public final Long dialogId;
    public final Integer threadId;
    public final Integer replyId;
    public final Runnable onSuccess;
    public final String threadTag;
    public final Integer groupId;
    /**
     * The array reference is kept without a copy, so writes the caller makes to it before the
     * reply arrives reach the handler.
     */
    public final byte[] payloadBytes;
    public final int rowCount;
    public final int colCount;
    /**
     * Keeps the request object that was sent, so the handler can see exactly what was asked for
     * when it reads the response.
     */
    public final TLRPC.TL_messages_getDiscussionMessage discussionRequest;
    public final Runnable onError;

    public DiscussionRequestDelegate(LaunchActivity activity, int i, TLRPC.Chat chat, Long dialogId, Integer threadId, Integer replyId, Runnable onSuccess, String tag,
                                     Integer groupId, byte[] payloadBytes, int row, int col, TLRPC.TL_messages_getDiscussionMessage discussionRequest, Runnable onError) {

        this.launchActivity = activity;
        this.requestIndex = i;
        this.chat = chat;
        this.dialogId = dialogId;
        this.threadId = threadId;
        this.replyId = replyId;
        this.onSuccess = onSuccess;
        this.threadTag = tag;
        this.groupId = groupId;
        this.payloadBytes = payloadBytes;
        this.rowCount = row;
        this.colCount = col;
        this.discussionRequest = discussionRequest;
        this.onError = onError;
    }

    /**
     * Only forwards; the success and error callbacks are passed along, and choosing between them
     * is left to the handler.
     */
    @Override
    public final void run(
            TLObject response,
            TLRPC.TL_error error
    ) {

        LaunchActivity.handleDiscussionMessageResponse(
                this.launchActivity,
                this.requestIndex,
                this.chat,
                this.dialogId,
                this.threadId,
                this.replyId,
                this.onSuccess,
                this.threadTag,
                this.groupId,
                this.payloadBytes,
                this.rowCount,
                this.colCount,
                this.discussionRequest,
                this.onError,
                response,
                error
        );
    }
}
