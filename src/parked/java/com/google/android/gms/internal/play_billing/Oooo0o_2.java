/*
 * Undecided state that reports 0. OooO0O0 compares its two arguments and moves to the shared -1
 * state if the first is smaller or the +1 state if it is larger. It stays undecided if they are
 * equal, so comparing 3 with 5 yields the -1 state.
 */
package com.google.android.gms.internal.play_billing;

final class Oooo0o_2 extends OoooO00_2 {
    @Override
    public final int OooO00o() {
        return 0;
    }

    Oooo0o_2() {
        super((Oooo0oo_2) null);
    }

    @Override
    public final OoooO00_2 OooO0O0(Comparable comparable, Comparable comparable2) {
        int compareTo = comparable.compareTo(comparable2);
        if (compareTo < 0) {
            return OoooO00_2.OooO0o0();
        }
        if (compareTo > 0) {
            return OoooO00_2.OooO0Oo();
        }
        return OoooO00_2.OooO0OO();
    }
}
