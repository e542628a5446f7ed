/*
 * Growable array builder. OooO00o holds the elements, OooO0O0 counts the filled slots, and
 * OooO0OO, when set, forces the next growth check to copy the array even if it has room. OooO0O0
 * adds one object, and OooO0OO appends the first i entries of an array.
 */
package com.google.android.gms.internal.play_billing;

import java.util.Arrays;

abstract class OoooOOO_2 extends OoooOOo_2 {
    Object[] OooO00o;
    int OooO0O0;
    boolean OooO0OO;

    OoooOOO_2(int i) {
        Oooo0o0_2.OooO00o(i, "initialCapacity");
        this.OooO00o = new Object[i];
        this.OooO0O0 = 0;
    }

    private final void OooO0Oo(int i) {
        Object[] objArr = this.OooO00o;
        int newCapacity = OoooOOo_2.OooO00o(objArr.length, this.OooO0O0 + i);
        // The current array is kept only when the computed capacity fits and no copy is forced.
        if (newCapacity <= objArr.length && !this.OooO0OO) {
            return;
        }
        this.OooO00o = Arrays.copyOf(objArr, newCapacity);
        this.OooO0OO = false;
    }

    public final OoooOOO_2 OooO0O0(Object obj) {
        // A null argument throws NullPointerException before any state changes.
        obj.getClass();
        OooO0Oo(1);
        Object[] objArr = this.OooO00o;
        int i = this.OooO0O0;
        this.OooO0O0 = i + 1;
        objArr[i] = obj;
        return this;
    }

    final void OooO0OO(Object[] objArr, int i) {
        o00oO0O_2.OooO0O0(objArr, i);
        OooO0Oo(i);
        System.arraycopy(objArr, 0, this.OooO00o, this.OooO0O0, i);
        this.OooO0O0 += i;
    }
}
