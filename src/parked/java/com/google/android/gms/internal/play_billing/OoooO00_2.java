/*
 * Base of a comparison chain. OooO0o starts at the shared undecided state, each OooO0O0 call
 * returns the next state, and OooO00o reads the result as -1, 0 or 1.
 */
package com.google.android.gms.internal.play_billing;

public abstract class OoooO00_2 {
    private static final OoooO00_2 OooO00o = new Oooo0o_2();
    /**
     * Field names differ from the accessors: this +1 state is returned by OooO0Oo, and the -1
     * state is returned by OooO0o0.
     */
    private static final OoooO00_2 OooO0OO = new Oooo0oO_2(1);
    private static final OoooO00_2 OooO0O0 = new Oooo0oO_2(-1);

    static OoooO00_2 OooO0OO() {
        return OooO00o;
    }

    static OoooO00_2 OooO0Oo() {
        return OooO0OO;
    }

    public static OoooO00_2 OooO0o() {
        return OooO00o;
    }

    static OoooO00_2 OooO0o0() {
        return OooO0O0;
    }

    OoooO00_2(Oooo0oo_2 marker) {
    }

    public abstract OoooO00_2 OooO0O0(Comparable comparable, Comparable comparable2);

    public abstract int OooO00o();
}
