/*
 * Works like the local-first strategy: remote is looked up with false when a local version exists,
 * and with true when none does. The difference is the tie: equal versions give -1 and keep the
 * local one. For example, local 3 with remote 3 gives -1, local 2 with remote 5 gives 1, and local
 * 0 with remote 0 gives 0.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public final class OooO0oO implements DynamiteModule.OooO00o_2 {
    @Override
    public final DynamiteModule.OooO00o_2.OooO0O0_2 OooO00o(Context context, String str, DynamiteModule.OooO00o_2.OooO00o_3 versionLoader) {
        int i;
        DynamiteModule.OooO00o_2.OooO0O0_2 selectionResult = new DynamiteModule.OooO00o_2.OooO0O0_2();
        selectionResult.OooO00o = versionLoader.OooO0O0(context, str);
        if (selectionResult.OooO00o != 0) {
            selectionResult.OooO0O0 = versionLoader.OooO00o(context, str, false);
            i = selectionResult.OooO00o;
        } else {
            selectionResult.OooO0O0 = versionLoader.OooO00o(context, str, true);
            i = 0;
        }
        if (i == 0) {
            if (selectionResult.OooO0O0 == 0) {
                selectionResult.OooO0OO = 0;
            } else {
                // Reached only with i equal to 0. A negative remote version gives -1, and a
                // positive one gives 1.
                selectionResult.OooO0OO = selectionResult.OooO0O0 < i ? -1 : 1;
            }
        } else if (i >= selectionResult.OooO0O0) {
            selectionResult.OooO0OO = -1;
        } else {
            selectionResult.OooO0OO = 1;
        }
        return selectionResult;
    }
}
