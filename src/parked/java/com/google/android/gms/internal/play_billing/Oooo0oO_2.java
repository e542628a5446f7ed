/*
 * Settled state holding a fixed result. OooO00o returns that result, and OooO0O0 returns this
 * without comparing, so later comparisons cannot change it.
 */
package com.google.android.gms.internal.play_billing;

final class Oooo0oO_2 extends OoooO00_2 {
    final int OooO0Oo;

    @Override
    public final int OooO00o() {
        return this.OooO0Oo;
    }

    Oooo0oO_2(int i) {
        super((Oooo0oo_2) null);
        this.OooO0Oo = i;
    }

    @Override
    public final OoooO00_2 OooO0O0(Comparable comparable, Comparable comparable2) {
        return this;
    }
}
