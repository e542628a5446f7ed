/*
 * Packages every argument of an inline-result send into a Runnable, so the send can be queued and
 * executed later on whatever thread runs it. The constructor captures sixteen values in final
 * fields, and run hands them, in the same order, to SendMessagesHelper.processInlineResultSend;
 * the task itself does no checks or work.
 */
package org.telegram.messenger;

import java.util.HashMap;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;

public final class InlineResultSendTask implements Runnable {
    public final long dialogId;
    public final TLRPC.BotInlineResult inlineResult;
    public final AccountInstance account;
    /**
     * Held by reference rather than copied, so changes the caller makes to this map before run
     * executes are seen by processInlineResultSend.
     */
    public final HashMap params;
    public final BaseFragment fragment;
    public final MessageObject replyMessage;
    public final MessageObject message;
    public final boolean silent;
    public final int scheduleDate;
    public final int topicId;
    public final String caption;
    public final int ttl;
    public final TL_stories.StoryItem story;
    public final ChatActivity.ReplyQuote replyQuote;
    public final long groupId;
    public final long sendId;

    public InlineResultSendTask(long dialogId, TLRPC.BotInlineResult inlineResult, AccountInstance account, HashMap params, BaseFragment fragment, MessageObject replyMessage, MessageObject message, boolean silent, int scheduleDate, int topicId, String caption, int ttl, TL_stories.StoryItem story, ChatActivity.ReplyQuote replyQuote, long groupId, long sendId) {
        this.dialogId = dialogId;
        this.inlineResult = inlineResult;
        this.account = account;
        this.params = params;
        this.fragment = fragment;
        this.replyMessage = replyMessage;
        this.message = message;
        this.silent = silent;
        this.scheduleDate = scheduleDate;
        this.topicId = topicId;
        this.caption = caption;
        this.ttl = ttl;
        this.story = story;
        this.replyQuote = replyQuote;
        this.groupId = groupId;
        this.sendId = sendId;
    }

    /**
     * Forwards each field positionally; adding a parameter means changing the constructor, a field
     * and this call together while keeping the same order.
     */
    @Override
    public final void run() {
        SendMessagesHelper.processInlineResultSend(dialogId, inlineResult, account, params, fragment, replyMessage, message, silent, scheduleDate, topicId, caption, ttl, story, replyQuote, groupId, sendId);
    }
}
