/*
 * Collector finisher that maps an Ooooooo_2 builder by its element count. A count of 0 gives the
 * shared o00000_2.OooOo0o, 1 gives an o00000OO_2 of that element, and a larger count goes to
 * o0OoOo0_2.OooOo0.
 */
package com.google.android.gms.internal.play_billing;

import java.util.Objects;
import java.util.function.Function$_CC;

import java.util.AbstractCollection;
import java.util.function.Function;

public final class Oooo00o_2 implements Function {
    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        AbstractCollection collection;
        OoooOOO_2 builder = (Ooooooo_2) obj;
        int i = builder.OooO0O0;
        if (i == 0) {
            collection = o00000_2.OooOo0o;
        } else if (i != 1) {
            collection = o0OoOo0_2.OooOo0(i, builder.OooO00o);
            // The builder's count becomes the result's size. Setting the flag makes OoooOOO_2 copy
            // its array on the next add or append instead of writing into the old one.
            builder.OooO0O0 = collection.size();
            builder.OooO0OO = true;
        } else {
            Object first = builder.OooO00o[0];
            Objects.requireNonNull(first);
            collection = new o00000OO_2(first);
        }
        return collection;
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
