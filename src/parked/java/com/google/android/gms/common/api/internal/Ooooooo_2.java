/*
 * Adapter that sends two call-execution methods and the looper query to a wrapped OooO0Oo_2. The
 * super constructor receives a message meant for methods that a connectionless client must not
 * use.
 */
package com.google.android.gms.common.api.internal;

import android.os.Looper;

public final class Ooooooo_2 extends OooOoO_2 {
    public final com.google.android.gms.common.api.OooO0Oo_2 OooO0OO;

    public Ooooooo_2(com.google.android.gms.common.api.OooO0Oo_2 googleApi) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.OooO0OO = googleApi;
    }

    @Override
    public final OooO0Oo_2 OooO0oO(OooO0Oo_2 call) {
        // Returns whatever the wrapped API's Oooo00O returns for the call.
        return this.OooO0OO.Oooo00O(call);
    }

    @Override
    public final OooO0Oo_2 OooO0oo(OooO0Oo_2 call) {
        // Same pattern as above, using Oooo0OO instead.
        return this.OooO0OO.Oooo0OO(call);
    }

    @Override
    public final Looper OooOO0() {
        return this.OooO0OO.OoooO0();
    }
}
