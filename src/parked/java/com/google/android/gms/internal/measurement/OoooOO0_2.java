/*
 * Gives each thread its own lazily created o000oOoO_2 instance.
 */
package com.google.android.gms.internal.measurement;

public final class OoooOO0_2 extends ThreadLocal {
    @Override
    public final Object initialValue() {
        return new o000oOoO_2();
    }
}
