/*
 * Stream failure for an HTTP error status. The status code is put into the message and kept in
 * code, which getCode returns.
 */
package com.launchdarkly.eventsource;

public class StreamHttpErrorException extends StreamException {
    private final int code;

    public StreamHttpErrorException(int statusCode) {
        super("Server returned HTTP error " + statusCode);
        this.code = statusCode;
    }


    public int getCode() {
        return code;
    }
}
