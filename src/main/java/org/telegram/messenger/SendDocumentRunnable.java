/*
 * Packages the twenty inputs of a document send into one immutable Runnable, so the send can be
 * handed to another thread or queue and run later. run() forwards every stored field, in
 * constructor order, to the static SendMessagesHelper.performSendDocument, and this class adds no
 * logic of its own. Because all fields are final, the thread that runs the task sees the values
 * set in the constructor, even if another thread built it.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;

public final class SendDocumentRunnable implements Runnable {
    public final SendMessagesHelper messagesHelper;
    public final TLRPC.Document document;
    public final VideoEditedInfo videoInfo;
    public final long dialogId;
    public final MessageObject message;
    public final MessageObject groupMessage;
    public final boolean silent;
    public final int editMode;
    public final int sourceType;
    /**
     * Typed only as Object, so whatever is stored here reaches performSendDocument with no cast or
     * check in this class.
     */
    public final Object extra;
    public final MessageObject.SendAnimationData animationData;
    public final TL_stories.StoryItem storyItem;
    public final ChatActivity.ReplyQuote replyQuote;
    /**
     * A String caption and a CharSequence text are both held and passed separately; neither is
     * derived from or replaces the other here.
     */
    public final String caption;
    public final int scheduleDate;
    public final long topicId;
    public final long groupId;
    public final MessageSuggestionParams suggestion;
    public final CharSequence text;
    public final boolean noForwards;

    /**
     * Several adjacent parameters share a type, such as editMode and sourceType (int) or topicId
     * and groupId (long). Swapping two of them at a call site still compiles but sends different
     * values.
     */
    public SendDocumentRunnable(SendMessagesHelper messagesHelper, TLRPC.Document document, VideoEditedInfo videoInfo, long dialogId, MessageObject message, MessageObject groupMessage, boolean silent, int editMode, int sourceType, Object extra, MessageObject.SendAnimationData animationData, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, String caption, int scheduleDate, long topicId, long groupId, MessageSuggestionParams suggestion, CharSequence text, boolean noForwards) {
        this.messagesHelper = messagesHelper;
        this.document = document;
        this.videoInfo = videoInfo;
        this.dialogId = dialogId;
        this.message = message;
        this.groupMessage = groupMessage;
        this.silent = silent;
        this.editMode = editMode;
        this.sourceType = sourceType;
        this.extra = extra;
        this.animationData = animationData;
        this.storyItem = storyItem;
        this.replyQuote = replyQuote;
        this.caption = caption;
        this.scheduleDate = scheduleDate;
        this.topicId = topicId;
        this.groupId = groupId;
        this.suggestion = suggestion;
        this.text = text;
        this.noForwards = noForwards;
    }

    @Override
    public final void run() {
        // Argument order must match performSendDocument's signature exactly; reordering fields
        // here or there without the other breaks the send silently when the types line up.
        SendMessagesHelper.performSendDocument(messagesHelper, document, videoInfo, dialogId, message, groupMessage, silent, editMode, sourceType, extra, animationData, storyItem, replyQuote, caption, scheduleDate, topicId, groupId, suggestion, text, noForwards);
    }
}
