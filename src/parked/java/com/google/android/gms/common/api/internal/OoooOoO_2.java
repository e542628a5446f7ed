/*
 * Runnable that calls OooOooo() on the given OooooO0_2 each time it is run.
 */
package com.google.android.gms.common.api.internal;

import java.util.Objects;

public final class OoooOoO_2 implements Runnable {
    public final OooooO0_2 o000000;

    public OoooOoO_2(OooooO0_2 target) {
        // A null target throws here at construction, not later when run() fires.
        Objects.requireNonNull(target);
        this.o000000 = target;
    }

    @Override
    public final void run() {
        this.o000000.OooOooo();
    }
}
