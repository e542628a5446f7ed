/*
 * Defers one call to MessagesController.runScheduledSend with nineteen arguments. The constructor
 * stores every argument in a final field, and run forwards them in exactly the declaration order.
 * Each run therefore repeats the same call with the same values, and nothing is checked or
 * transformed on the way.
 */
package org.telegram.messenger;

import java.util.ArrayList;

public final class ScheduledSendTask implements Runnable {
    public final MessagesController messagesController;
    public final Timer.Task timerTask;
    public final boolean scheduled;
    public final int sendState;
    public final int retryCount;
    public final boolean silent;
    public final boolean muted;
    public final int flags;
    public final long scheduleTime;
    public final int messageCount;
    /**
     * Held by reference, not copied; if the caller changes the list before run, the call sees the
     * changed contents.
     */
    public final ArrayList messages;
    public final int topMessageId;
    public final int priority;
    public final int offset;
    public final int limit;
    public final int page;
    public final int startIndex;
    public final int endIndex;
    public final int total;

    /**
     * Twelve of the parameters are int, and offset, limit, page, startIndex, endIndex and total
     * come one after another. A swapped pair compiles silently, so keep this order matched to the
     * call in run.
     */
    public ScheduledSendTask(MessagesController messagesController, Timer.Task timerTask, boolean scheduled, int sendState, int retryCount, boolean silent, boolean muted, int flags, long scheduleTime, int messageCount, ArrayList messages, int topMessageId, int priority, int offset, int limit, int page, int startIndex, int endIndex, int total) {
        this.messagesController = messagesController;
        this.timerTask = timerTask;
        this.scheduled = scheduled;
        this.sendState = sendState;
        this.retryCount = retryCount;
        this.silent = silent;
        this.muted = muted;
        this.flags = flags;
        this.scheduleTime = scheduleTime;
        this.messageCount = messageCount;
        this.messages = messages;
        this.topMessageId = topMessageId;
        this.priority = priority;
        this.offset = offset;
        this.limit = limit;
        this.page = page;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.total = total;
    }

    @Override
    public void run() {
        // Static call that takes the controller as its first argument instead of being an instance
        // call.
        MessagesController.runScheduledSend(
                messagesController,
                timerTask,
                scheduled,
                sendState,
                retryCount,
                silent,
                muted,
                flags,
                scheduleTime,
                messageCount,
                messages,
                topMessageId,
                priority,
                offset,
                limit,
                page,
                startIndex,
                endIndex,
                total
        );
    }
}
