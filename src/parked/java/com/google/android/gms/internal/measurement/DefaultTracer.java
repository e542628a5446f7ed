/*
 * Starts a span on the trace context of the calling thread and makes it that context's current
 * span. If the current span is the end marker left by a closed signal, the context is reset first
 * and the returned signal is told to restore the marker on close. With no current span a top-level
 * ChildSpan with a fresh random id is created; otherwise the current span creates the child.
 */
package com.google.android.gms.internal.measurement;

import java.lang.Iterable$_EL;

import java.util.AbstractCollection;
import java.util.UUID;

public final class DefaultTracer extends Tracer {
    public DefaultTracer() {
        super(null);
    }

    @Override
    public final SpanEndSignal startSpan(String name, SpanOptions options) {
        SpanName spanName = SpanConstants.DEFAULT_NAME;
        Common.Checks.checkNotNull(options);
        TraceContext current = TraceState.getCurrent();
        Span span = current.currentSpan;
        boolean wasEnded;
        // DEFAULT_END is the marker SpanEndSignal.close stores when endOnClose is set; it is
        // cleared here and treated as having no current span.
        if (span == SpanEndReason.DEFAULT_END) {
            TraceState.setCurrent(current, null);
            wasEnded = true;
            span = null;
        } else {
            wasEnded = false;
        }
        Span childSpan;
        if (span == null) {
            UUID spanId = RandomIdGenerator.getDefault().nextUuid();
            String format = BaseSpan.format(spanId);
            ErrorType rootType = RootSpan.DEFAULT_ROOT_TYPE;
            AbstractCollection openSpans = TraceState.getOpenSpans();
            if (!openSpans.isEmpty()) {
                Iterable$_EL.forEach(openSpans, new SpanHandlerConsumer(spanId, null));
            }
            childSpan = new ChildSpan(spanId, format, name, spanName, rootType, false, false, current);
        } else if (span instanceof ErrorSpan) {
            // ErrorSpan parents create the child without recording an error; other spans go
            // through createChildSpan with empty source details.
            childSpan = ((ErrorSpan) span).createChild(name, spanName, false, current);
        } else {
            childSpan = span.createChildSpan(name, "", "", 0, spanName, current);
        }
        TraceState.setCurrent(current, childSpan);
        // wasEnded becomes endOnClose, so closing this signal puts the end marker back.
        return new SpanEndSignal(childSpan, wasEnded);
    }
}
