/*
 * Forwards a boolean callback to the owner's handler as a message, so the owner deals with it on
 * that handler's thread.
 */
package com.google.android.gms.common.api.internal;

import android.os.Message;

import java.util.Objects;

public final class OoooOo0_2 implements OooO0OO_2.OooO00o_2 {
    public final OooO0oO OooO00o;

    public OoooOo0_2(OooO0oO owner) {
        Objects.requireNonNull(owner);
        this.OooO00o = owner;
    }

    // Passes the flag on to the owner's handler as message 1.
    @Override
    public final void OooO00o(boolean flag) {
        // The flag is boxed as the message object, and obtainMessage targets the same handler that
        // sendMessage uses.
        Message obtain = this.OooO00o.OooO0oO().obtainMessage(1, Boolean.valueOf(flag));
        this.OooO00o.OooO0oO().sendMessage(obtain);
    }
}
