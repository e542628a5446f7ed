/*
 * Defers sending a poll by freezing twenty arguments in the final fields of a Runnable. When run
 * executes, it calls SendMessagesHelper.processPollSend with every field in constructor order,
 * including the callback Runnable, so any completion work is up to that method. No field is
 * validated or copied here, so lists such as answers and entities stay shared with the caller.
 */
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.Components.poll.PollSendParams;

public final class PollSendTask implements Runnable {
    public final PollSendParams pollParams;
    /**
     * Raw ArrayList: the element type is not declared, so nothing in this class restricts what the
     * list holds.
     */
    public final ArrayList answers;
    public final long dialogId;
    public final AccountInstance account;
    public final CharSequence title;
    public final boolean silent;
    public final ArrayList entities;
    public final MessageObject message;
    public final MessageObject replyMessage;
    public final MessageObject quoteMessage;
    public final boolean scheduled;
    public final int flags;
    public final int topicId;
    public final TL_stories.StoryItem story;
    public final String key;
    public final int ttl;
    public final long groupId;
    public final boolean forward;
    public final long randomId;
    /**
     * Never invoked by this class; it is only passed along to processPollSend.
     */
    public final Runnable callback;

    public PollSendTask(PollSendParams pollParams, ArrayList answers, long dialogId, AccountInstance account, CharSequence title, boolean silent, ArrayList entities, MessageObject message, MessageObject replyMessage, MessageObject quoteMessage, boolean scheduled, int flags, int topicId, TL_stories.StoryItem story, String key, int ttl, long groupId, boolean forward, long randomId, Runnable callback) {
        this.pollParams = pollParams;
        this.answers = answers;
        this.dialogId = dialogId;
        this.account = account;
        this.title = title;
        this.silent = silent;
        this.entities = entities;
        this.message = message;
        this.replyMessage = replyMessage;
        this.quoteMessage = quoteMessage;
        this.scheduled = scheduled;
        this.flags = flags;
        this.topicId = topicId;
        this.story = story;
        this.key = key;
        this.ttl = ttl;
        this.groupId = groupId;
        this.forward = forward;
        this.randomId = randomId;
        this.callback = callback;
    }

    /**
     * Argument order mirrors the constructor, and several neighbours share a type (booleans, ints,
     * MessageObjects), so a swapped pair would still compile.
     */
    @Override
    public final void run() {
        SendMessagesHelper.processPollSend(pollParams, answers, dialogId, account, title, silent, entities, message, replyMessage, quoteMessage, scheduled, flags, topicId, story, key, ttl, groupId, forward, randomId, callback);
    }
}
