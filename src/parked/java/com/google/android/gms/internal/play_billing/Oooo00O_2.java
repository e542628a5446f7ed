/*
 * Combiner for a Collector built in Oooo0OO_2. It appends the first OooO0O0 entries of the second
 * builder's array onto the first builder and returns the first. Either argument that is not an
 * Ooooooo_2 throws ClassCastException.
 */
package com.google.android.gms.internal.play_billing;

import java.util.function.BiFunction$_CC;

import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;

public final class Oooo00O_2 implements BinaryOperator {
    public BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj, Object other) {
        OoooOOO_2 builder = (Ooooooo_2) obj;
        OoooOOO_2 otherBuilder = (Ooooooo_2) other;
        builder.OooO0OO(otherBuilder.OooO00o, otherBuilder.OooO0O0);
        return builder;
    }
}
