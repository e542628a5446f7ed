/*
 * Builds a network watcher backed by a three-thread pool and keeps it with a logger tagged
 * "BaseNetUtils". It starts the watcher by calling zza once the field is set.
 */
package com.google.android.gms.internal.cast;

import android.content.Context;

import cast.media.Logger2;

import java.util.concurrent.Executors;

public final class Oooo0oO_2 {
    public final Logger2 OooO00o;
    public final OoooO00_2 OooO0O0;

    public Oooo0oO_2(Context context) {
        OoooO_2 networkWatcher = new OoooO_2(context, o0O0Oo0O_2.OooO00o(Executors.newFixedThreadPool(3)));
        this.OooO00o = new Logger2("BaseNetUtils");
        this.OooO0O0 = networkWatcher;
        this.OooO0O0.zza();
    }
}
