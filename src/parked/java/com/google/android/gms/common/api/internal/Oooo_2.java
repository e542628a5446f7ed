/*
 * Adapts an OoooO0O_2 to ConnectionChecker, answering isConnected() from its OooOOOo() on each
 * call.
 */
package com.google.android.gms.common.api.internal;

import api.client.ConnectionChecker;
import java.util.Objects;

public final class Oooo_2 implements ConnectionChecker {
    public final OoooO0O_2 OooO00o;

    public Oooo_2(OoooO0O_2 source) {
        Objects.requireNonNull(source);
        this.OooO00o = source;
    }

    @Override
    public final boolean isConnected() {
        // Nothing is cached, so each call reflects the source's current state.
        return this.OooO00o.OooOOOo();
    }
}
