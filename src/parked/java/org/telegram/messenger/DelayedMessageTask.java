/*
 * Wraps ten arguments in a Runnable and, when run, passes them in order to
 * SendMessagesHelper.runDelayedMessage. It carries the same values as PollAnswerResponseHandler
 * except the poll answer, so that send path can be handed to an executor instead of being called
 * inline.
 */
package org.telegram.messenger;

import java.util.HashMap;

import org.telegram.tgnet.TLObject;

public final class DelayedMessageTask implements Runnable {
    public final SendMessagesHelper helper;
    public final TLObject request;
    public final MessageObject message;
    public final String key;
    public final SendMessagesHelper.DelayedMessage delayedMessage;
    public final boolean scheduled;
    public final SendMessagesHelper.DelayedMessage delayedRetry;
    public final Object lock;
    public final HashMap params;
    public final boolean retry;

    public DelayedMessageTask(SendMessagesHelper helper, TLObject request, MessageObject message, String key, SendMessagesHelper.DelayedMessage delayedMessage, boolean scheduled, SendMessagesHelper.DelayedMessage delayedRetry, Object lock, HashMap params, boolean retry) {
        this.helper = helper;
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
     * No result or exception handling here; anything thrown by runDelayedMessage propagates to the
     * executing thread.
     */
    @Override
    public final void run() {
        SendMessagesHelper.runDelayedMessage(helper, request, message, key, delayedMessage, scheduled, delayedRetry, lock, params, retry);
    }
}
