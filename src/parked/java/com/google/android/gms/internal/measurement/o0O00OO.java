/*
 * zza unboxes the value of a static o00O0OoO_2 registered with the key
 * measurement.collection.log_event_and_bundle_v2 and the argument true.
 */
package com.google.android.gms.internal.measurement;

public final class o0O00OO implements o0O00O_2 {
    public static final o00O0OoO_2 OooO00o = new o00O0OOo_2(o00O0O00_2.OooO00o("com.google.android.gms.measurement"))
            .OooO00o()
            .OooO0o("measurement.collection.log_event_and_bundle_v2", true);

    @Override
    public final boolean zza() {
        // A non-Boolean value throws ClassCastException, and null throws NullPointerException.
        return ((Boolean) OooO00o.OooO0O0()).booleanValue();
    }
}
