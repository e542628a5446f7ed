/*
 * Wraps an IOException as a stream failure. The IOException is stored both as the exception's
 * cause and in o000000, which OooO00o returns.
 */
package com.launchdarkly.eventsource;

import java.util.Objects;

import java.io.IOException;

public final class StreamIOException extends StreamException {
    public final IOException o000000;

    public StreamIOException(IOException ioException) {
        super(ioException);
        this.o000000 = ioException;
    }

    public IOException OooO00o() {
        return o000000;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another StreamIOException can be equal, and only when it wraps an equal
        // IOException. The message plays no part here, unlike in the parent's equality, and the
        // hash follows the same rule.
        if (o == null || StreamIOException.class != o.getClass()) return false;
        StreamIOException that = (StreamIOException) o;
        return Objects.equals(o000000, that.o000000);
    }

    @Override
    public int hashCode() {
        return Objects.hash(o000000);
    }
}
