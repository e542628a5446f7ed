/*
 * Immutable pair of an OooO0o0_2 element and an int index, both set in the constructor and read
 * through the getters.
 */
package com.android.billingclient.api;

final class Oooo0o0_2 {
    final OooO0o0_2 OooO00o() {
        return this.OooO00o;
    }

    final int OooO0O0() {
        return this.OooO0O0;
    }

    Oooo0o0_2(OooO0o0_2 element, int index) {
        this.OooO00o = element;
        this.OooO0O0 = index;
    }
    private final OooO0o0_2 OooO00o;
    private final int OooO0O0;
}
