/*
 * OooO00o returns the shared Collector made during class initialization, with supplier OooOoO0_2,
 * accumulator OooOoo0_2, combiner OooOoo_2 and finisher OooOooO_2.
 */
package com.google.android.gms.internal.play_billing;

import java.util.stream.Collector;

abstract class Oooo0OO_2 {
    private static final Collector OooO00o;

    static {
        OooO00o = Collector.of(new OooOoO0_2(), new OooOoo0_2(), new OooOoo_2(), new OooOooO_2());
        Collector.of(Ooooooo_2::new, new Oooo000_2(), new Oooo00O_2(), new Oooo00o_2());
        Collector.of(Oooooo_2::new, new Oooo0O0_2(), new OooOoO_2(), new OooOoOO_2());
    }

    static Collector OooO00o() {
        return OooO00o;
    }
}
