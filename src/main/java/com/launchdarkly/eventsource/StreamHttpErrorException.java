/*
 * Stream failure for an HTTP error status. The status code is put into the message and kept in
 * o000000, which OooO00o returns.
 */
package com.launchdarkly.eventsource;

public class StreamHttpErrorException extends StreamException {
    public final int o000000;

    public StreamHttpErrorException(int statusCode) {
        super("Server returned HTTP error " + statusCode);
        this.o000000 = statusCode;
    }


    public int OooO00o() {
        return o000000;
    }
}
