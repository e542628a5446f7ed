package org.telegram.tgnet;

/** Like RequestDelegate, with the server time (ms) at which the answer was made. */
public interface RequestDelegateTimestamp {
    void run(TLObject response, TLRPC.TL_error error, long responseTime);
}
