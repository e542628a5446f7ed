/*
 * A Runnable that calls OooO0Oo on the given watcher when run; the second constructor argument is
 * not stored.
 */
package com.google.android.gms.internal.cast;

public final class OoooO0_2 implements Runnable {
    public final OoooO_2 o000000;

    public OoooO0_2(OoooO_2 networkWatcher, Oooo0oo_2 ignored) {
        this.o000000 = networkWatcher;
    }

    @Override
    public final void run() {
        this.o000000.OooO0Oo();
        throw null;
    }
}
