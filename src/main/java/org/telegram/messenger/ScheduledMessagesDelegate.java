/*
 * Handles the reply to a getScheduledMessages request by passing it, with the captured context, to
 * MediaDataController.processScheduledMessagesResponse. The context includes a Timer and one of
 * its tasks, the request, dialog and topic ids, a LongSparseArray, a scheduled flag, an
 * AtomicInteger and a completion Runnable. All of these are final references, set once.
 */
package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class ScheduledMessagesDelegate implements RequestDelegate {
    public final MediaDataController controller;
    public final Timer.Task task;
    public final TLRPC.TL_messages_getScheduledMessages request;
    public final long dialogId;
    public final long topicId;
    public final LongSparseArray messagesByDialog;
    public final boolean scheduled;
    public final Timer timer;
    /**
     * As an AtomicInteger, it can be updated from several threads without lost increments, and
     * this class only passes it on.
     */
    public final AtomicInteger pendingCount;
    public final Runnable onDone;

    public ScheduledMessagesDelegate(MediaDataController mediaDataController, Timer.Task task, TLRPC.TL_messages_getScheduledMessages request, long dialogId, long topicId, LongSparseArray messagesByDialog, boolean scheduled, Timer timer, AtomicInteger pendingCount, Runnable onDone) {
        this.controller = mediaDataController;
        this.task = task;
        this.request = request;
        this.dialogId = dialogId;
        this.topicId = topicId;
        this.messagesByDialog = messagesByDialog;
        this.scheduled = scheduled;
        this.timer = timer;
        this.pendingCount = pendingCount;
        this.onDone = onDone;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Response and error are forwarded unchecked, and the shared array, counter and completion
        // Runnable are handed over as the same instances the caller supplied.
        MediaDataController.processScheduledMessagesResponse(this.controller, this.task, this.request, this.dialogId, this.topicId, this.messagesByDialog, this.scheduled, this.timer, this.pendingCount, this.onDone, response, error);
    }
}
