/*
 * Error-carrying root span used when no real root exists. create gives it a fresh id from the
 * shared RandomIdGenerator and DEFAULT_ROOT_TYPE as its error. It reports duration -1 and the
 * default span name, and it creates ChildSpan children that take its error.
 */
package com.google.android.gms.internal.measurement;

import java.lang.Iterable$_EL;

import java.util.AbstractCollection;
import java.util.UUID;

public final class RootSpan extends BaseSpan implements ErrorSpan {
    /**
     * Shared error instance that create hands to every root span.
     */
    public static final ErrorType DEFAULT_ROOT_TYPE = new MissingRootError();
    public final Exception error;

    @Override
    public final long getDuration() {
        return -1L;
    }

    @Override
    public final SpanName getSpanName() {
        return SpanConstants.DEFAULT_NAME;
    }

    public RootSpan(UUID spanId, String name, Exception error, boolean errorRecorded, TraceContext context) {
        super("<missing root>", spanId, name, context);
        this.error = error;
    }

    public static RootSpan create(TraceContext context) {
        UUID nextUuid = RandomIdGenerator.getDefault().nextUuid();
        String format = BaseSpan.format(nextUuid);
        AbstractCollection openSpans = TraceState.getOpenSpans();
        if (!openSpans.isEmpty()) {
            Iterable$_EL.forEach(openSpans, new ThrowingSpanConsumer(nextUuid, null));
        }
        return new RootSpan(nextUuid, format, DEFAULT_ROOT_TYPE, false, context);
    }

    @Override
    public final Span createChild(String childSpanName, SpanName kind, boolean recordError, TraceContext traceContext) {
        if (recordError) {
            Collect.TraceLog logger = TraceState.logger;
        }
        // recordError is passed through unchanged, so a child is flagged only when the caller
        // asks.
        Span span = new ChildSpan(childSpanName, this, kind, recordError, traceContext);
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
