/*
 * Carries the inputs for a send routed through SendMessagesHelper.performSendPollAnswer: a poll
 * answer and poll parameters alongside media, caption, reply, scheduling and callback values. The
 * constructor only stores its twenty-eight arguments, and run() forwards them all, unchanged and
 * in constructor order, to that static method. Because every field is final, the values seen by
 * the executing thread are the ones given at construction.
 */
package org.telegram.messenger;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.poll.PollSendParams;

public final class SendPollAnswerRunnable implements Runnable {
    /**
     * Raw list stored by reference; the caller's later edits are visible when run() executes.
     */
    public final ArrayList messages;
    public final long dialogId;
    public final boolean silent;
    public final boolean spoiler;
    public final boolean noForwards;
    public final AccountInstance account;
    public final long topicId;
    public final MessageObject message;
    /**
     * pollAnswer and pollParams are separate fields; both are passed on, and this class does not
     * check that either is set.
     */
    public final TLRPC.TL_inputPollAnswer pollAnswer;
    public final MessageObject groupMessage;
    public final MessageObject replyMessage;
    public final boolean hidden;
    public final int ttl;
    public final int scheduleDate;
    public final TL_stories.StoryItem storyItem;
    public final ChatActivity.ReplyQuote replyQuote;
    public final String caption;
    public final int sendType;
    public final long groupId;
    public final boolean asAlbum;
    public final long randomId;
    public final long threadId;
    public final MessageSuggestionParams suggestion;
    public final PollSendParams pollParams;
    /**
     * The callback is only stored and handed to the helper; this class never invokes it, so when
     * and whether it fires depends on performSendPollAnswer.
     */
    public final SendMessagesHelper.PreUpdateInterfaceWithMessagesCallback callback;
    public final boolean flagged;
    /**
     * The InputContentInfoCompat reference is held as is until run(); this class does not open or
     * release it.
     */
    public final InputContentInfoCompat contentInfo;
    public final boolean pinned;

    /**
     * Many neighbouring booleans (silent, spoiler, noForwards, later hidden, asAlbum, flagged,
     * pinned) make a positional mix-up easy and invisible to the compiler.
     */
    public SendPollAnswerRunnable(ArrayList messages, long dialogId, boolean silent, boolean spoiler, boolean noForwards, AccountInstance account, long topicId, MessageObject message, TLRPC.TL_inputPollAnswer pollAnswer, MessageObject groupMessage, MessageObject replyMessage, boolean hidden, int ttl, int scheduleDate, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, String caption, int sendType, long groupId, boolean asAlbum, long randomId, long threadId, MessageSuggestionParams suggestion, PollSendParams pollParams, SendMessagesHelper.PreUpdateInterfaceWithMessagesCallback callback, boolean flagged, InputContentInfoCompat contentInfo, boolean pinned) {
        this.messages = messages;
        this.dialogId = dialogId;
        this.silent = silent;
        this.spoiler = spoiler;
        this.noForwards = noForwards;
        this.account = account;
        this.topicId = topicId;
        this.message = message;
        this.pollAnswer = pollAnswer;
        this.groupMessage = groupMessage;
        this.replyMessage = replyMessage;
        this.hidden = hidden;
        this.ttl = ttl;
        this.scheduleDate = scheduleDate;
        this.storyItem = storyItem;
        this.replyQuote = replyQuote;
        this.caption = caption;
        this.sendType = sendType;
        this.groupId = groupId;
        this.asAlbum = asAlbum;
        this.randomId = randomId;
        this.threadId = threadId;
        this.suggestion = suggestion;
        this.pollParams = pollParams;
        this.callback = callback;
        this.flagged = flagged;
        this.contentInfo = contentInfo;
        this.pinned = pinned;
    }

    @Override
    public final void run() {
        // Argument order mirrors the constructor exactly; a mismatch with the helper's signature
        // of the same types would compile and send wrong flags.
        SendMessagesHelper.performSendPollAnswer(messages, dialogId, silent, spoiler, noForwards, account, topicId, message, pollAnswer, groupMessage, replyMessage, hidden, ttl, scheduleDate, storyItem, replyQuote, caption, sendType, groupId, asAlbum, randomId, threadId, suggestion, pollParams, callback, flagged, contentInfo, pinned);
    }
}
