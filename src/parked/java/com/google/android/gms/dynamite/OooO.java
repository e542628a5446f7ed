/*
 * Selection strategy that gives priority to a nonzero local version over a remote lookup. The
 * remote lookup is made with false when a local version exists, and with true otherwise. A tie
 * goes to remote (1). For example, local 3 with remote 3 gives 1, local 5 with remote 3 gives -1,
 * and local 0 with remote 2 gives 1.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public final class OooO implements DynamiteModule.OooO00o_2 {
    @Override
    public final DynamiteModule.OooO00o_2.OooO0O0_2 OooO00o(Context context, String str, DynamiteModule.OooO00o_2.OooO00o_3 versionLoader) {
        int i;
        int remoteVersion;
        DynamiteModule.OooO00o_2.OooO0O0_2 selectionResult = new DynamiteModule.OooO00o_2.OooO0O0_2();
        selectionResult.OooO00o = versionLoader.OooO0O0(context, str);
        if (selectionResult.OooO00o != 0) {
            remoteVersion = versionLoader.OooO00o(context, str, false);
            i = selectionResult.OooO00o;
        } else {
            int remoteVersion2 = versionLoader.OooO00o(context, str, true);
            selectionResult.OooO0O0 = remoteVersion2;
            if (remoteVersion2 == 0) {
                i = 0;
                remoteVersion = 0;
            } else {
                remoteVersion = remoteVersion2;
                i = 0;
            }
        }
        selectionResult.OooO0O0 = remoteVersion;
        // i is 0 only when no local version exists. Then `remoteVersion < i` means a negative
        // remote version, which yields -1.
        if (i == 0) {
            if (remoteVersion == 0) {
                selectionResult.OooO0OO = 0;
            } else {
                selectionResult.OooO0OO = remoteVersion < i ? -1 : 1;
            }
        } else if (i > remoteVersion) {
            selectionResult.OooO0OO = -1;
        } else {
            selectionResult.OooO0OO = 1;
        }
        return selectionResult;
    }
}
