/*
 * Carries twelve send parameters and, when invoked, forwards them plus its single argument to
 * SendMessagesHelper.onSendMessagesCallback.
 */
package org.telegram.messenger;

import java.util.ArrayList;

public final class SendMessagesCallback implements Utilities.Callback {
    public final SendMessagesHelper helper;
    public final ArrayList messages;
    public final long dialogId;
    public final boolean silent;
    public final boolean scheduled;
    public final boolean forward;
    public final int flags;
    public final int replyToId;
    public final MessageObject message;
    public final int topicId;
    public final long date;
    /**
     * Passed through unchanged; this class never reads it.
     */
    public final MessageSuggestionParams suggestionParams;

    public SendMessagesCallback(SendMessagesHelper helper, ArrayList messages, long dialogId, boolean silent, boolean scheduled, boolean forward, int flags, int replyToId, MessageObject message, int topicId, long date, MessageSuggestionParams suggestionParams) {
        this.helper = helper;
        this.messages = messages;
        this.dialogId = dialogId;
        this.silent = silent;
        this.scheduled = scheduled;
        this.forward = forward;
        this.flags = flags;
        this.replyToId = replyToId;
        this.message = message;
        this.topicId = topicId;
        this.date = date;
        this.suggestionParams = suggestionParams;
    }

    /**
     * The argument is cast to Long, so a null passes through as null and any non-Long object
     * throws ClassCastException before the helper runs.
     */
    @Override
    public final void run(Object obj) {
        SendMessagesHelper.onSendMessagesCallback(helper, messages, dialogId, silent, scheduled, forward, flags, replyToId, message, topicId, date, suggestionParams, (Long) obj);
    }
}
