/*
 * Builds pending results that are already complete when they are returned, from either a failed
 * result or a Status, so callers can treat them like any other OooO0oO.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.OooOo00_2;

public abstract class OooO0oo {
    /**
     * Rejects a null result and any result whose status reports o0000OO0() true; the returned
     * OooOOO0_2 is completed before anyone can see it.
     */
    public static OooO0oO OooO00o(OooOO0O result, OooO0o0_2 client) {
        api.client.OooOOO0_2.OooOOO(result, "Result must not be null");
        api.client.OooOOO0_2.OooO0O0(!result.Oooo0OO().o0000OO0(), "Status code must not be SUCCESS");
        BasePendingResult pendingResult = new OooOOO0_2(client, result);
        pendingResult.OooOO0(result);
        return pendingResult;
    }

    /**
     * Accepts any non-null Status, successful or not, and completes an OooOo00_2 with it.
     */
    public static OooO0oO OooO0O0(Status status, OooO0o0_2 client) {
        api.client.OooOOO0_2.OooOOO(status, "Result must not be null");
        BasePendingResult pendingResult = new OooOo00_2(client);
        pendingResult.OooOO0(status);
        return pendingResult;
    }

}
