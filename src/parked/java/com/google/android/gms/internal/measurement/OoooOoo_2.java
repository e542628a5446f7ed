/*
 * Accepts an int only when Ooooo00_2.OooO00o maps it to a non-null value.
 */
package com.google.android.gms.internal.measurement;

public final class OoooOoo_2 implements o0000OO0_2 {
    @Override
    public final boolean zza(int i) {
        return Ooooo00_2.OooO00o(i) != null;
    }

    public static final o0000OO0_2 OooO00o = new OoooOoo_2();
}
