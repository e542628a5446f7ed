/*
 * Stub base for the Binder interface OooOO0. o00oO0 returns null for a null binder, and returns
 * the in-process object when queryLocalInterface finds an OooOO0 under the descriptor. Otherwise
 * it returns a new OooO0oo proxy that forwards calls over the binder.
 */
package com.google.android.gms.internal.play_billing;

import android.os.IBinder;
import android.os.IInterface;

public abstract class OooO extends OooO0o_2 implements OooOO0 {
    public static OooOO0 o00oO0(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideService");
        if (queryLocalInterface instanceof OooOO0) {
            return (OooOO0) queryLocalInterface;
        }
        return new OooO0oo(iBinder);
    }

    protected OooO() {
        super(null);
    }
}
