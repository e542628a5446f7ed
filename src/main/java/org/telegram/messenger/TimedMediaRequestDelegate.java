/*
 * Forwards a reply, together with a timer task, timer, shared AtomicInteger, LongSparseArray and
 * completion Runnable captured at construction, to MediaDataController.onTimedMediaResponse.
 */
package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class TimedMediaRequestDelegate implements RequestDelegate {
    public final MediaDataController mediaDataController;
    public final Timer.Task task;
    public final long dialogId;
    public final LongSparseArray longSparseArray;
    public final boolean scheduled;
    public final Timer timer;
    /**
     * Stored by reference, so every delegate given the same AtomicInteger updates one counter, and
     * atomic increments or decrements from different threads do not lose updates.
     */
    public final AtomicInteger atomicInteger;
    public final Runnable runnable;

    public TimedMediaRequestDelegate(MediaDataController mediaDataController, Timer.Task task, long dialogId, LongSparseArray longSparseArray, boolean scheduled, Timer timer, AtomicInteger atomicInteger, Runnable runnable) {
        this.mediaDataController = mediaDataController;
        this.task = task;
        this.dialogId = dialogId;
        this.longSparseArray = longSparseArray;
        this.scheduled = scheduled;
        this.timer = timer;
        this.atomicInteger = atomicInteger;
        this.runnable = runnable;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Nothing is checked or timed here; response, error and the captured objects reach the
        // handler unchanged.
        MediaDataController.onTimedMediaResponse(mediaDataController, task, dialogId, longSparseArray, scheduled, timer, atomicInteger, runnable, response, error);
    }
}
