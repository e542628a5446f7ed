/*
 * Implements the same state interface as Oooo0oO_2 with almost no work. Client callbacks are
 * ignored, request execution is refused, and enqueued requests are added to the controller's
 * queue. OooO0O0 disconnects every client and empties the controller's OooOOOo.OooOOOo set.
 * OooO0OO forwards to the controller's OooO, and OooO00o always returns true.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.OooO00o_2;

import java.util.Collections;
import java.util.Iterator;

public final class Oooo0oo_2 implements OoooO_2 {
    public final OoooOOO_2 OooO00o;

    public Oooo0oo_2(OoooOOO_2 connectionController) {
        this.OooO00o = connectionController;
    }

    @Override
    public final void OooO0O0() {
        // Every client in the controller map is disconnected, whatever its current state.
        Iterator clients = OooO00o.OooO0oo.values().iterator();
        while (clients.hasNext()) {
            ((OooO00o_2.OooO0o) clients.next()).disconnect();
        }
        OooO00o.OooOOOo.OooOOOo = Collections.EMPTY_SET;
    }

    @Override
    public final void OooO0OO() {
        this.OooO00o.OooO();
    }

    @Override
    public final boolean OooO00o() {
        return true;
    }

    @Override
    public final void OooO0o(Bundle bundle) {
    }

    @Override
    public final void OooO0oO(int i) {
    }

    @Override
    public final void OooO0oo(ConnectionResult connectionResult, OooO00o_2 api, boolean z) {
    }

    @Override
    public final OooO0Oo_2 OooO0o0(OooO0Oo_2 request) {
        // Kept unchanged for the controller to handle later.
        OooO00o.OooOOOo.OooO0oo.add(request);
        return request;
    }

    @Override
    public final OooO0Oo_2 OooO0Oo(OooO0Oo_2 request) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
