/*
 * Strategy that always looks up remote with true and gives priority to it. Both zero gives 0. A
 * remote version at least the local one gives 1, otherwise -1. For example, local 2 with remote 2
 * gives 1, and local 5 with remote 0 gives -1.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public final class OooO0oo implements DynamiteModule.OooO00o_2 {
    @Override
    public final DynamiteModule.OooO00o_2.OooO0O0_2 OooO00o(Context context, String str, DynamiteModule.OooO00o_2.OooO00o_3 versionLoader) {
        DynamiteModule.OooO00o_2.OooO0O0_2 selectionResult = new DynamiteModule.OooO00o_2.OooO0O0_2();
        selectionResult.OooO00o = versionLoader.OooO0O0(context, str);
        selectionResult.OooO0O0 = versionLoader.OooO00o(context, str, true);
        if (selectionResult.OooO00o == 0 && selectionResult.OooO0O0 == 0) {
            selectionResult.OooO0OO = 0;
        } else if (selectionResult.OooO0O0 >= selectionResult.OooO00o) {
            selectionResult.OooO0OO = 1;
        } else {
            selectionResult.OooO0OO = -1;
        }
        return selectionResult;
    }
}
