/*
 * Stores the inputs of a photo send (also carrying video edit info, text, entities and reply
 * context) in final fields, so the send can be queued and executed later. run() passes all
 * twenty-six fields unchanged, in constructor order, to the static
 * SendMessagesHelper.performSendPhoto. Like the media-group task, it holds an AccountInstance
 * instead of a SendMessagesHelper.
 */
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;

public final class SendPhotoRunnable implements Runnable {
    public final VideoEditedInfo videoInfo;
    public final String path;
    public final long dialogId;
    public final int mediaType;
    public final AccountInstance account;
    public final String title;
    public final TLRPC.Photo photo;
    /**
     * A CharSequence text is kept apart from the String title and alt; each reaches the helper as
     * its own argument.
     */
    public final CharSequence text;
    public final MessageObject message;
    public final boolean silent;
    public final MessageObject groupMessage;
    public final MessageObject replyMessage;
    public final ArrayList entities;
    public final boolean spoiler;
    public final int ttl;
    public final int scheduleDate;
    public final TL_stories.StoryItem storyItem;
    public final ChatActivity.ReplyQuote replyQuote;
    /**
     * Forwarded as a plain int with no range check in this class, so zero or negative values reach
     * the helper unchanged.
     */
    public final int sendCount;
    public final String alt;
    public final long randomId;
    public final long groupId;
    /**
     * threadId is a long here but an int in ResendMessageRunnable and ForwardMessagesRunnable, so
     * values are not interchangeable between these tasks without a narrowing cast.
     */
    public final long threadId;
    public final MessageSuggestionParams suggestion;
    public final boolean noForwards;
    public final boolean hidden;

    /**
     * Parameter order differs from the other send tasks: videoInfo and path come first and account
     * sits fifth, so call sites cannot be copied between task types.
     */
    public SendPhotoRunnable(VideoEditedInfo videoInfo, String path, long dialogId, int mediaType, AccountInstance account, String title, TLRPC.Photo photo, CharSequence text, MessageObject message, boolean silent, MessageObject groupMessage, MessageObject replyMessage, ArrayList entities, boolean spoiler, int ttl, int scheduleDate, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, int sendCount, String alt, long randomId, long groupId, long threadId, MessageSuggestionParams suggestion, boolean noForwards, boolean hidden) {
        this.videoInfo = videoInfo;
        this.path = path;
        this.dialogId = dialogId;
        this.mediaType = mediaType;
        this.account = account;
        this.title = title;
        this.photo = photo;
        this.text = text;
        this.message = message;
        this.silent = silent;
        this.groupMessage = groupMessage;
        this.replyMessage = replyMessage;
        this.entities = entities;
        this.spoiler = spoiler;
        this.ttl = ttl;
        this.scheduleDate = scheduleDate;
        this.storyItem = storyItem;
        this.replyQuote = replyQuote;
        this.sendCount = sendCount;
        this.alt = alt;
        this.randomId = randomId;
        this.groupId = groupId;
        this.threadId = threadId;
        this.suggestion = suggestion;
        this.noForwards = noForwards;
        this.hidden = hidden;
    }

    @Override
    public final void run() {
        // Same order as the constructor; keep both in step with performSendPhoto's signature.
        SendMessagesHelper.performSendPhoto(videoInfo, path, dialogId, mediaType, account, title, photo, text, message, silent, groupMessage, replyMessage, entities, spoiler, ttl, scheduleDate, storyItem, replyQuote, sendCount, alt, randomId, groupId, threadId, suggestion, noForwards, hidden);
    }
}
