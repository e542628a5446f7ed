package org.telegram.tgnet;

/** Told when a request has been handed to the transport. */
public interface WriteToSocketDelegate {
    void run();
}
