package org.telegram.tgnet;

/** Receives the answer to a request: the response, or null and the server's error. */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
