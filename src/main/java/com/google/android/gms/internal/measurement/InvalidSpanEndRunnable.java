/*
 * Shared runnable that always throws when run; SpanEndSignal.run posts it to the main thread to
 * report an invalid end of a span.
 */
package com.google.android.gms.internal.measurement;

public final class InvalidSpanEndRunnable implements Runnable {
    public static final InvalidSpanEndRunnable INVALID_END = new InvalidSpanEndRunnable();

    @Override
    public final void run() {
        throw new IllegalStateException("Span was closed by an invalid call to SpanEndSignal.run()");
    }
}
