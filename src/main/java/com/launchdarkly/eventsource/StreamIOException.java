/*
 * Wraps an IOException as a stream failure. The IOException is stored both as the exception's
 * cause and in ioException, which getIOException returns.
 */
package com.launchdarkly.eventsource;

import java.util.Objects;

import java.io.IOException;

public final class StreamIOException extends StreamException {
    private final IOException ioException;

    public StreamIOException(IOException ioException) {
        super(ioException);
        this.ioException = ioException;
    }

    public IOException getIOException() {
        return ioException;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another StreamIOException can be equal, and only when it wraps an equal
        // IOException. The message plays no part here, unlike in the parent's equality, and the
        // hash follows the same rule.
        if (o == null || StreamIOException.class != o.getClass()) return false;
        StreamIOException that = (StreamIOException) o;
        return Objects.equals(ioException, that.ioException);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ioException);
    }
}
