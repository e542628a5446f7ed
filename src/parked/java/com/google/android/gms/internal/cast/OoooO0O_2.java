/*
 * Forwards ConnectivityManager network events to static handlers on the OoooO_2 it was built with.
 * Each handler receives that watcher, plus the network and its link details where the event has
 * them.
 */
package com.google.android.gms.internal.cast;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

public final class OoooO0O_2 extends ConnectivityManager.NetworkCallback {
    public final OoooO_2 OooO00o;

    public OoooO0O_2(OoooO_2 networkWatcher) {
        this.OooO00o = networkWatcher;
    }

    /**
     * Nothing happens here on availability; link details reach the watcher through
     * onLinkPropertiesChanged instead.
     */
    @Override
    public final void onAvailable(Network network) {
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        OoooO_2.OooO00o(this.OooO00o, network, linkProperties);
    }

    @Override
    public final void onLost(Network network) {
        OoooO_2.OooO0OO(this.OooO00o, network);
    }

    @Override
    public final void onUnavailable() {
        OoooO_2.OooO0O0(this.OooO00o);
    }
}
