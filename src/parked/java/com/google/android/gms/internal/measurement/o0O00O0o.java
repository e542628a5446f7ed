/*
 * A shared instance wraps a supplier of o0O00O_2, and the static OooO0O0 returns that object's zza
 * flag.
 */
package com.google.android.gms.internal.measurement;

public final class o0O00O0o implements o00O0oo0_2 {
    private static final o0O00O0o OooOOOo = new o0O00O0o();
    private final o00O0oo0_2 OooOOOO = o00OO00O_2.OooO00o(o00OO00O_2.OooO0O0(new o0O00OO()));

    public static boolean OooO0O0() {
        return OooOOOo.zza().zza();
    }

    @Override
    public final o0O00O_2 zza() {
        return (o0O00O_2) OooOOOO.zza();
    }
}
