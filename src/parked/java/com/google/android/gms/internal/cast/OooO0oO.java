package com.google.android.gms.internal.cast;

import java.util.Collections;

import java.util.HashSet;
import java.util.Set;

import app.cast.framework.AppVisibilityListenerStub;
import app.lifecycle.ObjectWrapper;
import app.lifecycle.ServiceLocator;
import cast.media.Logger2;

/**
 * Tracks whether the app is visible and fans each change out to the registered OooO0o listeners.
 * OooO0Oo holds 2 after onAppVisible and 1 after onAppHidden. It starts at 1, so o00oOoo0 reports
 * false until the first visible event. The listener set is synchronized, and each event updates
 * the state before it notifies anyone.
 */
public final class OooO0oO extends AppVisibilityListenerStub {
    public static final int OooO0o = 1;
    public static final Logger2 OooO0o0 = new Logger2("AppVisibilityProxy");
    public final Set OooO0OO = Collections.synchronizedSet(new HashSet());
    public int OooO0Oo = OooO0o;

    public final boolean o00oOoo0() {
        return this.OooO0Oo == 2;
    }

    @Override
    public final ObjectWrapper getWrappedObject() {
        return ServiceLocator.wrap(this);
    }

    @Override
    public final void onAppVisible() {
        OooO0o0.log("onAppEnteredBackground");
        // The state is set before the loop, so a listener calling o00oOoo0 from zza already sees
        // true.
        this.OooO0Oo = 2;
        for (OooO0o appVisibilityListener : (Set<OooO0o>) this.OooO0OO) {
            appVisibilityListener.zza();
        }
    }

    @Override
    public final void onAppHidden() {
        OooO0o0.log("onAppEnteredForeground");
        // Same order as above: the state becomes 1 before any zzb call.
        this.OooO0Oo = 1;
        for (OooO0o appVisibilityListener : (Set<OooO0o>) this.OooO0OO) {
            appVisibilityListener.zzb();
        }
    }
}
