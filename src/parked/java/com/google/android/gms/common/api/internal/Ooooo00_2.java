/*
 * Runnable that tells the listener's client's Oooo0O0() object to disconnect, giving its own class
 * name as the reason.
 */
package com.google.android.gms.common.api.internal;

import java.util.Objects;

public final class Ooooo00_2 implements Runnable {
    public final Ooooo0o_2 o000000;

    public Ooooo00_2(Ooooo0o_2 callback) {
        Objects.requireNonNull(callback);
        this.o000000 = callback;
    }

    @Override
    public final void run() {
        OooooO0_2 target = this.o000000.OooO00o;
        // A runtime class com.x.Foo yields "com.x.Foo disconnecting because it was signed out."
        String name = target.Oooo0O0().getClass().getName();
        target.Oooo0O0().OooO0Oo(name.concat(" disconnecting because it was signed out."));
    }
}
