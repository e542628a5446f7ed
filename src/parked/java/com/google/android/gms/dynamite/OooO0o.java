/*
 * Strategy that queries both the local version and the remote one (with true) and picks a side.
 * Both zero gives 0. Otherwise local wins (-1) whenever it is at least the remote. For example,
 * local 4 with remote 4 gives -1, and local 0 with remote 4 gives 1.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public final class OooO0o implements DynamiteModule.OooO00o_2 {
    @Override
    public final DynamiteModule.OooO00o_2.OooO0O0_2 OooO00o(Context context, String str, DynamiteModule.OooO00o_2.OooO00o_3 versionLoader) {
        DynamiteModule.OooO00o_2.OooO0O0_2 selectionResult = new DynamiteModule.OooO00o_2.OooO0O0_2();
        selectionResult.OooO00o = versionLoader.OooO0O0(context, str);
        selectionResult.OooO0O0 = versionLoader.OooO00o(context, str, true);
        int i = 0;
        if (selectionResult.OooO00o != 0 || selectionResult.OooO0O0 != 0) {
            if (selectionResult.OooO00o >= selectionResult.OooO0O0) {
                i = -1;
            } else {
                i = 1;
            }
        }
        selectionResult.OooO0OO = i;
        return selectionResult;
    }
}
