/*
 * Runnable that holds an int code and passes it to Oooo000 on the given OooooO0_2 when run.
 */
package com.google.android.gms.common.api.internal;

import java.util.Objects;

public final class OoooOoo_2 implements Runnable {
    public final int o000000;
    public final OooooO0_2 o000000O;

    public OoooOoo_2(OooooO0_2 target, int code) {
        // The code is stored before the null check, but a null target still throws.
        this.o000000 = code;
        Objects.requireNonNull(target);
        this.o000000O = target;
    }

    @Override
    public final void run() {
        this.o000000O.Oooo000(this.o000000);
    }
}
