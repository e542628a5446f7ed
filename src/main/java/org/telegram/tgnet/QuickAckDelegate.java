package org.telegram.tgnet;

/** Told when the server has acknowledged receipt of a request, before its answer. */
public interface QuickAckDelegate {
    void run();
}
