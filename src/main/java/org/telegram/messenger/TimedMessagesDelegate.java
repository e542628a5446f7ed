/*
 * Forwards a response and error to MediaDataController.processTimedMessagesResponse, together with
 * context captured at construction. That context is a Timer and task, dialog and topic ids, a
 * LongSparseArray, a scheduled flag, an AtomicInteger and a completion Runnable. It mirrors the
 * scheduled-messages delegate but carries no request object, so the handler gets no request to
 * read back.
 */
package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class TimedMessagesDelegate implements RequestDelegate {
    public final MediaDataController controller;
    public final Timer.Task task;
    public final long dialogId;
    public final long topicId;
    public final LongSparseArray messagesByDialog;
    public final boolean scheduled;
    public final Timer timer;
    public final AtomicInteger pendingCount;
    public final Runnable onDone;

    public TimedMessagesDelegate(MediaDataController mediaDataController, Timer.Task task, long dialogId, long topicId, LongSparseArray messagesByDialog, boolean scheduled, Timer timer, AtomicInteger pendingCount, Runnable onDone) {
        this.controller = mediaDataController;
        this.task = task;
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
        // The AtomicInteger and LongSparseArray are the caller's own instances, so any change the
        // handler makes to them is seen by every other holder of those references.
        MediaDataController.processTimedMessagesResponse(this.controller, this.task, this.dialogId, this.topicId, this.messagesByDialog, this.scheduled, this.timer, this.pendingCount, this.onDone, response, error);
    }
}
