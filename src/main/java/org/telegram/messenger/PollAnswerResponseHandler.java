/*
 * Adapts an add-poll-answer network request to the RequestDelegate callback. The constructor
 * captures eleven values describing the request, the message and its retry state. When the reply
 * arrives, run passes them to SendMessagesHelper.onAddPollAnswerResponse with the response and
 * error appended last, so all handling logic lives in that static method.
 */
package org.telegram.messenger;

import java.util.HashMap;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class PollAnswerResponseHandler implements RequestDelegate {
    public final SendMessagesHelper helper;
    public final TLRPC.TL_messages_addPollAnswer pollAnswer;
    public final TLObject request;
    public final MessageObject message;
    public final String key;
    public final SendMessagesHelper.DelayedMessage delayedMessage;
    public final boolean scheduled;
    public final SendMessagesHelper.DelayedMessage delayedRetry;
    public final Object lock;
    public final HashMap params;
    public final boolean retry;

    public PollAnswerResponseHandler(SendMessagesHelper helper, TLRPC.TL_messages_addPollAnswer pollAnswer, TLObject request, MessageObject message, String key, SendMessagesHelper.DelayedMessage delayedMessage, boolean scheduled, SendMessagesHelper.DelayedMessage delayedRetry, Object lock, HashMap params, boolean retry) {
        this.helper = helper;
        this.pollAnswer = pollAnswer;
        this.request = request;
        this.message = message;
        this.key = key;
        this.delayedMessage = delayedMessage;
        this.scheduled = scheduled;
        this.delayedRetry = delayedRetry;
        this.lock = lock;
        this.params = params;
        this.retry = retry;
    }

    /**
     * Neither response nor error is inspected here; both go through unchanged, after the eleven
     * captured values.
     */
    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        SendMessagesHelper.onAddPollAnswerResponse(helper, pollAnswer, request, message, key, delayedMessage, scheduled, delayedRetry, lock, params, retry, response, error);
    }
}
