/*
 * Abstract span starter whose create method always returns a new DefaultTracer; the constructor's
 * byte array is not used.
 */
package com.google.android.gms.internal.measurement;

public abstract class Tracer {
    public abstract SpanEndSignal startSpan(String str, SpanOptions spanOptions);

    public Tracer(byte[] ignored) {
    }

    public static Tracer create() {
        return new DefaultTracer();
    }
}
