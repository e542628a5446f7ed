/*
 * Wraps a Context and hands out one cached MediaRouter for it, used both for lookups and for
 * removing a registered callback.
 */
package com.google.android.gms.internal.cast;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

public final class OooOooo_2 {
    public final Context OooO00o;
    public MediaRouter OooO0O0;

    public OooOooo_2(Context context) {
        this.OooO00o = context;
    }

    /**
     * This creates the router if none exists yet, because it goes through OooO00o rather than
     * reading the field.
     */
    public final void OooO0O0(MediaRouter.Callback callback) {
        MediaRouter router = OooO00o();
        if (router != null) {
            router.removeCallback(callback);
        }
    }

    // Creates the MediaRouter on first use.
    public final MediaRouter OooO00o() {
        if (this.OooO0O0 == null) {
            this.OooO0O0 = MediaRouter.getInstance(this.OooO00o);
        }
        return this.OooO0O0;
    }
}
