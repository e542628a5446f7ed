package com.google.android.gms.internal.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;

import app.cast.framework.CastSession;
import app.cast.framework.Session;
import app.cast.framework.SessionProvider;
import app.cast.media.MediaChannel;
import cast.CastUtils;

/**
 * Session provider that creates CastSession instances from stored CastOptions and a shared
 * OooOooO_2 listener. The key passed to the superclass is built from o0000O(). The o0000OOO()
 * namespaces are added only when that collection is non-empty.
 */
public final class OooOO0 extends SessionProvider {
    public final CastOptions OooO0Oo;
    public final OooOooO_2 OooO0o0;

    public OooOO0(Context context, CastOptions castOptions2, OooOooO_2 sessionManagerListener2) {
        super(context, castOptions2.o0000OOO().isEmpty() ? CastUtils.buildAppKey(castOptions2.o0000O()) : CastUtils.buildAppKeyWithNamespaces(castOptions2.o0000O(), castOptions2.o0000OOO()));
        this.OooO0Oo = castOptions2;
        this.OooO0o0 = sessionManagerListener2;
    }

    @Override
    public final Session createSession(String str) {
        // Each session gets a fresh MediaChannel, built from the same options and listener as the
        // session itself. The caller's str goes through unchanged.
        return new CastSession(getContext(), getApplicationId(), str, this.OooO0Oo, this.OooO0o0, new MediaChannel(getContext(), this.OooO0Oo, this.OooO0o0));
    }

    @Override
    public final boolean isSessionAvailable() {
        // Availability depends entirely on the options' o0000OO0() flag.
        return this.OooO0Oo.o0000OO0();
    }
}
