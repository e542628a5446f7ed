/*
 * Version loader that reports the fixed OooO00o as its local version. For the other version query
 * it reports 0, whatever the arguments.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public final class OooOO0 implements DynamiteModule.OooO00o_2.OooO00o_3 {
    public final int OooO00o;

    @Override
    public final int OooO00o(Context context, String str, boolean z) {
        // Because this is always 0, strategies using this loader compare only against the fixed
        // local version.
        return 0;
    }

    @Override
    public final int OooO0O0(Context context, String str) {
        return this.OooO00o;
    }

    public OooOO0(int i, int i2) {
        this.OooO00o = i;
    }
}
