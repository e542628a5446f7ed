/*
 * Holds a ConnectionState only through a weak reference and, when triggered, forwards to its
 * handleStateCallback if it is still alive.
 */
package com.google.android.gms.common.api.internal;

import java.lang.ref.WeakReference;

public final class WeakStateCallback extends FilterAction {
    /**
     * Weak so this callback never keeps the ConnectionState reachable by itself.
     */
    public final WeakReference clientRef;

    public WeakStateCallback(ConnectionState state) {
        this.clientRef = new WeakReference(state);
    }

    @Override
    public final void onTriggered() {
        // The client may already have been garbage collected.
        ConnectionState state = (ConnectionState) this.clientRef.get();
        if (state == null) {
            return;
        }
        state.handleStateCallback();
    }
}
