/*
 * Span that sits under a missing root, named with a "<missing root>:" prefix, carrying an error
 * and a flag for whether an error has been recorded on its chain. Each child it creates is another
 * ChildSpan built from this span, so the parent's error and the flag pass down the tree. Duration
 * is always -1 and the kind is the default span name.
 */
package com.google.android.gms.internal.measurement;

import java.util.UUID;

public final class ChildSpan extends TracingSpan implements ErrorSpan {
    public final Exception error;
    /**
     * Once true on a span, every child made through createChild is also true, whatever recordError
     * is passed.
     */
    public final boolean errorRecorded;

    @Override
    public final SpanName getKind() {
        return SpanConstants.DEFAULT_NAME;
    }

    @Override
    public final long getDuration() {
        return -1L;
    }

    public ChildSpan(String name, ErrorSpan parent, SpanName kind, boolean errorRecorded, TraceContext traceContext) {
        super("<missing root>:".concat(name), parent, com.google.android.gms.internal.measurement.SpanName.of(kind, SpanConstants.NAME_SEPARATOR), traceContext);
        // The error comes from the parent, so a chain of children all report the error of its top
        // span.
        this.error = parent.getError();
        this.errorRecorded = errorRecorded;
    }

    public ChildSpan(UUID spanId, String formattedId, String name, SpanName kind, Exception error, boolean errorRecorded, boolean isSampled, TraceContext traceContext) {
        super("<missing root>:".concat(name), spanId, formattedId, com.google.android.gms.internal.measurement.SpanName.of(kind, SpanConstants.NAME_SEPARATOR), traceContext);
        this.error = error;
        this.errorRecorded = false;
    }

    @Override
    public final Span createChild(String childSpanName, SpanName kind, boolean recordError, TraceContext traceContext) {
        if (recordError && !this.errorRecorded) {
            Collect.TraceLog logger = TraceState.logger;
        }
        // The flag reduces to recordError || this.errorRecorded; for example, recordError false on
        // an already flagged span still gives a flagged child.
        Span span = new ChildSpan(childSpanName, this, kind, (recordError && !this.errorRecorded) || this.errorRecorded, traceContext);
        return span;
    }

    @Override
    public final Span createChildSpan(String name, String sourceFile, String sourceMethod, int sourceLine, SpanName kind, TraceContext traceContext) {
        Collect.TraceLog logger = TraceState.logger;
        // Delegates to createChild with recordError set to true.
        return createChild(name, kind, true, traceContext);
    }

    @Override
    public final Exception getError() {
        return this.error;
    }
}
