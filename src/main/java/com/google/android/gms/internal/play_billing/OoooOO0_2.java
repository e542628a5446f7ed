/*
 * toString delegates to the object a subclass returns from OooO00o.
 */
package com.google.android.gms.internal.play_billing;

public abstract class OoooOO0_2 {
    protected abstract Object OooO00o();

    protected OoooOO0_2() {
    }

    @Override
    public final String toString() {
        return OooO00o().toString();
    }
}
