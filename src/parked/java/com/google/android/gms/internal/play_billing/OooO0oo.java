/*
 * Proxy for OooOO0 over a remote IBinder, using the same descriptor that OooO checks. ooOO writes
 * both strings and then the callback binder to a Parcel from o00OOOo0, and passes it to o00oO0O0
 * with code 1.
 */
package com.google.android.gms.internal.play_billing;

import android.os.IBinder;
import android.os.Parcel;

public final class OooO0oo extends OooO0o0_2 implements OooOO0 {
    OooO0oo(IBinder iBinder) {
        super(iBinder, "com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideService");
    }

    @Override
    public final void ooOO(String first, String second, OooOO0o_2 callback) {
        Parcel obtainParcel = o00OOOo0();
        obtainParcel.writeString(first);
        obtainParcel.writeString(second);
        int i = OooO0oO.OooO00o;
        // The callback object must itself be an IBinder, or this cast throws.
        obtainParcel.writeStrongBinder((IBinder) callback);
        o00oO0O0(1, obtainParcel);
    }
}
