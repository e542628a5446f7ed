package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Holds the request context so the network callback can pass it to
 * MediaDataController.onTimedMediaResponse together with the response and the error.
 */
public final class TimedMediaRequestDelegate implements RequestDelegate {
    public final MediaDataController f$0;
    public final Timer.Task f$1;
    public final long f$2;
    public final LongSparseArray f$3;
    public final boolean f$4;
    public final Timer f$5;
    /**
     * The Timer, AtomicInteger and LongSparseArray are held by reference, not copied, so the
     * handler works on the same objects as the code that created this delegate.
     */
    public final AtomicInteger f$6;
    public final Runnable f$7;

    public TimedMediaRequestDelegate(MediaDataController mediaDataController, Timer.Task task, long dialogId, LongSparseArray longSparseArray, boolean scheduled, Timer timer, AtomicInteger atomicInteger, Runnable runnable) {
        f$0 = mediaDataController;
        f$1 = task;
        f$2 = dialogId;
        f$3 = longSparseArray;
        f$4 = scheduled;
        f$5 = timer;
        f$6 = atomicInteger;
        f$7 = runnable;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        MediaDataController.onTimedMediaResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, response, error);
    }
}
