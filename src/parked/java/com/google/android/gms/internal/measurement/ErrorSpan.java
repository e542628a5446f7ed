/*
 * Span that exposes an error and creates children with a flag for recording it.
 */
package com.google.android.gms.internal.measurement;

public interface ErrorSpan extends Span {
    Span createChild(String name, SpanName spanName, boolean recordError, TraceContext traceContext);

    Exception getError();
}
