/*
 * A shared instance wraps a supplier of o00ooo00. OooO0O0 reads zza but always returns true, while
 * OooO0OO returns zzb.
 */
package com.google.android.gms.internal.measurement;

public final class o00ooOoo implements o00O0oo0_2 {
    private static final o00ooOoo OooOOOo = new o00ooOoo();
    private final o00O0oo0_2 OooOOOO = o00OO00O_2.OooO00o(o00OO00O_2.OooO0O0(new o00ooo0_2()));

    public static boolean OooO0O0() {
        OooOOOo.zza().zza();
        return true;
    }

    public static boolean OooO0OO() {
        return OooOOOo.zza().zzb();
    }

    @Override
    public final o00ooo00 zza() {
        // The cast throws ClassCastException if the supplier yields another type.
        return (o00ooo00) OooOOOO.zza();
    }
}
