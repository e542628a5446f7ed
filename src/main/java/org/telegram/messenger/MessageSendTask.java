/*
 * Defers one call to the static SendMessagesHelper.sendMessage with eighteen arguments. The
 * constructor stores each one in a final field, and run passes them back in declaration order. The
 * task carries no logic of its own, and every run repeats the identical call. No controller comes
 * first here: the pending-message and pending-document lists lead.
 */
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.poll.PollSendParams;

public final class MessageSendTask implements Runnable {
    /**
     * This and the other raw ArrayList fields are held by reference, so the lists stay shared with
     * whoever built the task.
     */
    public final ArrayList pendingMessages;
    public final ArrayList pendingDocs;
    public final AccountInstance account;
    public final ArrayList mediaList;
    public final long dialogId;
    public final MessageObject replyMessage;
    public final MessageObject editMessage;
    public final TL_stories.StoryItem storyItem;
    public final ChatActivity.ReplyQuote replyQuote;
    public final boolean silent;
    public final int sendMode;
    public final SendMessageChatArguments chatArguments;
    public final long topicId;
    public final long threadId;
    public final MessageSuggestionParams suggestionParams;
    public final PollSendParams pollParams;
    public final ArrayList entities;
    public final ArrayList extraParams;

    /**
     * Order matters here. The long ids topicId and threadId are adjacent, as are the two
     * MessageObject arguments, so swapping either pair compiles silently. Keep this list matched
     * to the call in run.
     */
    public MessageSendTask(ArrayList pendingMessages, ArrayList pendingDocs, AccountInstance account, ArrayList mediaList, long dialogId, MessageObject replyMessage, MessageObject editMessage, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, boolean silent, int sendMode, SendMessageChatArguments chatArguments, long topicId, long threadId, MessageSuggestionParams suggestionParams, PollSendParams pollParams, ArrayList entities, ArrayList extraParams) {
        this.pendingMessages = pendingMessages;
        this.pendingDocs = pendingDocs;
        this.account = account;
        this.mediaList = mediaList;
        this.dialogId = dialogId;
        this.replyMessage = replyMessage;
        this.editMessage = editMessage;
        this.storyItem = storyItem;
        this.replyQuote = replyQuote;
        this.silent = silent;
        this.sendMode = sendMode;
        this.chatArguments = chatArguments;
        this.topicId = topicId;
        this.threadId = threadId;
        this.suggestionParams = suggestionParams;
        this.pollParams = pollParams;
        this.entities = entities;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {
        SendMessagesHelper.sendMessage(
                pendingMessages,
                pendingDocs,
                account,
                mediaList,
                dialogId,
                replyMessage,
                editMessage,
                storyItem,
                replyQuote,
                silent,
                sendMode,
                chatArguments,
                topicId,
                threadId,
                suggestionParams,
                pollParams,
                entities,
                extraParams
        );
    }
}
