/*
 * Relays sign-in and connection events for one API key to the connection handler that the manager
 * keeps under that key. A call to OooOOO0 on the client builder needs two things: the flag set by
 * OooO0oo, and a non-null result from OooO0OO. Whichever of these arrives last fires the call
 * through OooO. Connection failures are either posted to run later or handed straight to the
 * handler looked up in the manager's map. Suspensions are handed to that handler in the same way.
 */
package com.google.android.gms.common.api.internal;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import api.client.ApiClientHolder;

import java.util.Objects;

import java.util.Set;

public final class Oooooo0_2 implements ApiClientHolder.ConnectionCallbacks, o0OO00O_2 {
    /**
     * Manager that supplies both the posting target for failures and the key-to-handler map used
     * by OooO0O0 and OooO0Oo.
     */
    public final OooO0oO OooO0o;
    /**
     * Key used to find this holder's connection handler in the manager's map.
     */
    public final OooO0O0_2 OooO0O0;
    public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO00o;

    /**
     * Stays null until OooO0OO receives a non-null result. OooO never forwards anything while it
     * is null.
     */
    public com.google.android.gms.common.internal.OooO0O0_2 OooO0OO;
    /**
     * Set received together with OooO0OO. It is passed with it to OooOOO0.
     */
    public Set OooO0Oo;
    /**
     * Gate for OooO. Only OooO0oo sets it to true, and nothing shown clears it.
     */
    public boolean OooO0o0;

    public Oooooo0_2(OooO0oO googleApiManager, com.google.android.gms.common.api.OooO00o_2.OooO0o clientBuilder, OooO0O0_2 apiKey) {
        Objects.requireNonNull(googleApiManager);
        this.OooO0o = googleApiManager;
        this.OooO0OO = null;
        this.OooO0Oo = null;
        this.OooO0o0 = false;
        this.OooO00o = clientBuilder;
        this.OooO0O0 = apiKey;
    }

    /**
     * Fires only when the flag is set and a result has been stored. It is called again after each
     * of these, so the call does not depend on which comes first. Nothing here stops a repeat call
     * if OooO0o0 or OooO0OO runs again.
     */
    public final void OooO() {
        if (this.OooO0o0) {
            com.google.android.gms.common.internal.OooO0O0_2 summaryRequester = this.OooO0OO;
            if (summaryRequester != null) {
                this.OooO00o.OooOOO0(summaryRequester, this.OooO0Oo);
            }
        }
    }

    @Override
    public final void OooO00o(ConnectionResult connectionResult) {
        // Does not act on the failure in this thread. It wraps the result in a OooooOo_2 and posts
        // it through the manager's OooO0oO().
        this.OooO0o.OooO0oO().post(new OooooOo_2(this, connectionResult));
    }

    @Override
    public final void OooO0O0(int i) {
        // If no handler is registered for the key, the suspension is silently dropped.
        OooooO0_2 connectionHandler = (OooooO0_2) this.OooO0o.OooO0Oo().get(this.OooO0O0);
        if (connectionHandler != null) {
            // When the handler's OooO0O0() is true, the suspension becomes a failure with result
            // code 17. Otherwise the cause i is passed on unchanged.
            if (connectionHandler.OooO0O0()) {
                connectionHandler.OooOOOo(new ConnectionResult(17));
            } else {
                connectionHandler.onConnectionSuspended(i);
            }
        }
    }

    @Override
    public final void OooO0OO(com.google.android.gms.common.internal.OooO0O0_2 summaryRequester, Set set) {
        // A null result or a null set counts as a failure with code 4. Nothing is stored, so OooO
        // never fires for that response.
        if (summaryRequester == null || set == null) {
            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
            OooO0Oo(new ConnectionResult(4));
            return;
        }
        this.OooO0OO = summaryRequester;
        this.OooO0Oo = set;
        OooO();
    }

    @Override
    public final void OooO0Oo(ConnectionResult connectionResult) {
        // Failure is delivered at once, with no posting. A missing handler means the result is
        // dropped.
        OooooO0_2 connectionHandler = (OooooO0_2) this.OooO0o.OooO0Oo().get(this.OooO0O0);
        if (connectionHandler != null) {
            connectionHandler.OooOOOo(connectionResult);
        }
    }

    public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0o() {
        return this.OooO00o;
    }

    public final void OooO0o0() {
        OooO();
    }

    public final OooO0O0_2 OooO0oO() {
        return this.OooO0O0;
    }

    /**
     * The argument z is not read. Any call turns the gate on and then tries to forward a stored
     * result.
     */
    public final void OooO0oo(boolean z) {
        this.OooO0o0 = true;
        OooO();
    }
}
