/*
 * Checked exception for stream failures, built from either a message or a wrapped exception. Two
 * instances are equal only when their exact classes, messages and causes all match, and the hash
 * uses the same message and cause.
 */
package com.launchdarkly.eventsource;

import java.util.Objects;

public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }

    public StreamException(Exception e) {
        super(e);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StreamException that = (StreamException) o;
        return Objects.equals(getMessage(), that.getMessage()) &&
                Objects.equals(getCause(), that.getCause());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMessage(), getCause());
    }
}
