/*
 * Base for background tasks that act on an Oooo0oO_2. run takes that state's lock and skips the
 * work when the thread was interrupted. Any RuntimeException is passed to the controller's OooOOO0
 * instead of escaping, and the lock is always released.
 */
package com.google.android.gms.common.api.internal;

import java.util.Objects;

public abstract class Oooo0o_2 implements Runnable {
    public final Oooo0oO_2 o000000;

    public Oooo0o_2(Oooo0oO_2 connectingState, byte[] unused) {
        Objects.requireNonNull(connectingState);
        this.o000000 = connectingState;
    }

    /**
     * Runs while the connecting state's lock is held.
     */
    public abstract void OooO00o();

    @Override
    public final void run() {
        Oooo0oO_2 connectingState = this.o000000;
        connectingState.OooOoo().lock();
        try {
            // Thread.interrupted also clears the flag; a task cancelled through
            // Future.cancel(true) before this point does nothing.
            if (!Thread.interrupted()) {
                OooO00o();
            }
        } catch (RuntimeException e) {
            connectingState.OooOoo0().OooOOO0(e);
        } finally {
            this.o000000.OooOoo().unlock();
        }
    }
}
