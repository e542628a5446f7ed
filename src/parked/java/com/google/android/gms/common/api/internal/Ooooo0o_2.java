/*
 * Sign-out listener for an OooooO0_2 that, instead of acting on the caller's thread, posts an
 * Ooooo00_2 to the handler reached through OooOOOO.OooO0oO().
 */
package com.google.android.gms.common.api.internal;

import api.client.ApiClientHolder;
import java.util.Objects;

public final class Ooooo0o_2 implements ApiClientHolder.SignOutListener {
    public final OooooO0_2 OooO00o;

    public Ooooo0o_2(OooooO0_2 client) {
        Objects.requireNonNull(client);
        this.OooO00o = client;
    }

    // Disconnects on the handler thread after sign-out.
    @Override
    public final void onSignedOut() {
        // The runnable keeps this listener and reads its client only when it runs.
        Ooooo00_2 disconnectLogRunnable = new Ooooo00_2(this);
        this.OooO00o.OooOOOO.OooO0oO().post(disconnectLogRunnable);
    }
}
