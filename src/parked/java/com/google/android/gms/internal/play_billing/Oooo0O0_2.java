/*
 * Accumulator for a Collector in Oooo0OO_2: it adds each element, cast to o0OOO0o_2, to the
 * Oooooo_2 container through OooO00o.
 */
package com.google.android.gms.internal.play_billing;

import java.util.function.BiConsumer$_CC;

import java.util.function.BiConsumer;

public final class Oooo0O0_2 implements BiConsumer {
    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer$_CC.$default$andThen(this, biConsumer);
    }

    @Override
    public final void accept(Object container, Object element) {
        ((Oooooo_2) container).OooO00o((o0OOO0o_2) element);
    }
}
