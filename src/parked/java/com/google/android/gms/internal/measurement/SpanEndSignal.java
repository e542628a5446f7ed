/*
 * Handle returned when a span starts. It ends the span either through close, as in
 * try-with-resources, or by running as a listener on a future it was attached to. close closes the
 * span and, when endOnClose is set, stores the end marker as the current span of the thread. run
 * is valid only after attachTo and before any close; otherwise it posts a runnable that throws on
 * the main thread.
 */
package com.google.android.gms.internal.measurement;

import com.google.common.util.concurrent.ListenableFuture;

public final class SpanEndSignal implements Runnable, SpanCloseable, AutoCloseable {
    /**
     * Set once by attachTo; afterwards close no longer marks the signal closed and leaves that to
     * run.
     */
    public boolean attached;
    public boolean closed;
    public boolean endOnClose = false;
    /**
     * Records whether the signal was created on the main thread.
     */
    public final boolean isMainThread;
    public Span span;

    public SpanEndSignal(Span span, boolean endOnClose) {
        this.span = span;
        this.isMainThread = ThreadChecks.isMainThread(Thread.currentThread());
        this.endOnClose = endOnClose;
    }

    public final ListenableFuture attachTo(ListenableFuture listenableFuture) {
        // Attaching after close or a second time fails, so the listener is added at most once per
        // signal.
        if (this.closed) {
            throw new IllegalStateException("Span was already closed. Did you attach it to a future after calling Tracer.endSpan()?");
        } else if (!this.attached) {
            this.attached = true;
            listenableFuture.addListener(this, com.google.common.util.concurrent.Oooo00O_2.OooO00o());
            return listenableFuture;
        } else {
            throw new IllegalStateException("Signal is already attached to future");
        }
    }

    public final void markClosed() {
        this.closed = true;
        if (this.isMainThread && !this.attached) {
            ThreadChecks.isMainThread(Thread.currentThread());
        }
    }

    @Override
    public final void close() {
        // try-with-resources closes the span even if the checks below throw; the field is cleared
        // first so a second close has no span to close.
        try (SpanCloseable span = this.span) {
            this.span = null;
            if (!this.attached) {
                // A second close on an unattached signal throws here, because markClosed already
                // set closed.
                if (this.closed) {
                    throw new IllegalStateException("Span was already closed!");
                }
                markClosed();
            }
        }
        // Runs only after the try completes, so an exception above skips restoring the end marker.
        if (this.endOnClose) {
            TraceState.setCurrent(TraceState.getCurrent(), SpanEndReason.DEFAULT_END);
        }
    }

    @Override
    public final void run() {
        if (this.closed || !this.attached) {
            // Completion on a signal that was never attached or is already closed is reported by
            // throwing on the main thread, not in the listener's thread.
            ThreadChecks.mainHandler().post(InvalidSpanEndRunnable.INVALID_END);
        } else {
            markClosed();
        }
    }
}
