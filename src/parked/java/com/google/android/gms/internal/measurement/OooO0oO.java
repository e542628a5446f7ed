/*
 * Wraps one immutable boolean as a runtime value that converts to the string "true" or "false", to
 * 1.0 or 0.0, and to itself, and answers only a toString method call.
 */
package com.google.android.gms.internal.measurement;

import java.util.Iterator;
import java.util.List;

public final class OooO0oO implements OooOOo_2 {
    private final boolean OooOOOO;

    public OooO0oO(Boolean bool) {
        // A null argument yields false, so the field is never unset.
        this.OooOOOO = bool == null ? Boolean.FALSE.booleanValue() : bool.booleanValue();
    }

    @Override
    public final OooOOo_2 OooO0O0(String str, o000Oooo_2 executionContext, List list) {
        if ("toString".equals(str)) {
            // Only the name toString is callable; it returns a new string value rather than this
            // object.
            return new OooOo0O_2(Boolean.toString(this.OooOOOO));
        }
        // Any other name fails with a message such as "true.foo is not a function."
        str = String.format("%s.%s is not a function.", new Object[]{Boolean.toString(this.OooOOOO), str});
        throw new IllegalArgumentException(str);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OooO0oO)) {
            return false;
        }
        if (this.OooOOOO != ((OooO0oO) obj).OooOOOO) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.valueOf(this.OooOOOO).hashCode();
    }

    @Override
    public final String toString() {
        return String.valueOf(this.OooOOOO);
    }

    @Override
    public final OooOOo_2 zzd() {
        // The copy holds the same flag, and instances compare equal by that flag alone, so the
        // copy equals the original.
        return new OooO0oO(Boolean.valueOf(this.OooOOOO));
    }

    @Override
    public final String zzi() {
        return Boolean.toString(this.OooOOOO);
    }

    @Override
    public final Double zzh() {
        return Double.valueOf(true == this.OooOOOO ? 1.0d : 0.0d);
    }

    @Override
    public final Boolean zzg() {
        return Boolean.valueOf(this.OooOOOO);
    }

    @Override
    public final Iterator zzl() {
        return null;
    }
}
