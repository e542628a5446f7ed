/*
 * Captures, for a throwable, the chain of spans active on the current thread when it is first
 * seen. traceException first checks whether the throwable or any of its causes was already seen
 * and stops if so. Otherwise it reuses the record of a cause found in exceptionTraces or builds a
 * new one from the current span up to its root. Both maps are weak-keyed, so entries vanish once a
 * throwable is garbage collected, and each map is locked while it is read or written.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class ThrowableTracer {
    public static final WeakHashMap exceptionTraces = new WeakHashMap<>();
    /**
     * Value is true when the throwable was reached through a cause that had already been seen.
     */
    public static final WeakHashMap<Throwable, Boolean> tracedThrowables = new WeakHashMap<>();

    // Records the active span chain for a throwable whose causes have not been seen before.
    public static void traceException(Throwable throwable) {
        boolean alreadyTraced = false;
        synchronized (tracedThrowables) {
            Throwable curr = throwable;
            // Walks the cause chain; for A caused by B, an earlier call on B makes a call on A
            // stop here.
            while (curr != null) {
                if (tracedThrowables.containsKey(curr)) {
                    alreadyTraced = true;
                    break;
                }
                curr = curr.getCause();
            }
            // Stored even when a cause was seen, so a later call with this same throwable also
            // returns early.
            tracedThrowables.put(throwable, alreadyTraced);
        }
        if (alreadyTraced) {
            return;
        }
        Common.Checks.checkState(true, "Trace uncaught exception is disabled.");
        Throwable tracedCause = null;
        ThrowableInfo info = null;
        synchronized (exceptionTraces) {
            Throwable cause = throwable;
            while (cause != null) {
                if (exceptionTraces.containsKey(cause)) {
                    tracedCause = cause;
                    info = (ThrowableInfo) exceptionTraces.get(cause);
                    exceptionTraces.put(throwable, info);
                    break;
                }
                cause = cause.getCause();
            }
        }
        TracedCause exceptionTrace = tracedCause == null ? null : new TracedCause(tracedCause, info);
        // With no recorded cause and no current span, nothing is stored.
        if (exceptionTrace == null) {
            Span span = TraceState.getCurrent().currentSpan;
            if (span != null) {
                List<Span> spans = new ArrayList<>();
                Span s = span;
                // Collects the span and its ancestors, innermost first.
                while (s != null) {
                    spans.add(s);
                    s = s.getParent();
                }
                SpanBuilder builder = new TraceSpanBuilder();
                builder.setName(((Span) spans.get(0)).getName());
                ((Span) spans.get(0)).getDuration();
                // Duration is always stored as -1.
                builder.setDuration(-1L);
                Collect.FrozenList.Builder spanIdsBuilder = Collect.FrozenList.builderWithExpectedSize(spans.size());
                Collect.FrozenList.Builder spanNamesBuilder = Collect.FrozenList.builderWithExpectedSize(spans.size());
                // Reversed so ids and names are stored root first; root R with current child C
                // gives ids [R, C].
                for (Span sp : (List<Span>) Collect.ListViews.reverse(spans)) {
                    spanIdsBuilder.add(sp.getSpanId());
                    spanNamesBuilder.add(sp.getSpanName());
                }
                synchronized (exceptionTraces) {
                    builder.setSpanIds(spanIdsBuilder.build());
                    builder.setSpanNames(spanNamesBuilder.build());
                    exceptionTraces.put(throwable, builder.build());
                }
            }
        }
    }
}
