/*
 * Pairs a string with a carried runtime value to form a control marker that cannot be called or
 * converted: every call and conversion throws IllegalStateException. The two getters expose the
 * carried value and the string, and equality and hashing use both.
 */
package com.google.android.gms.internal.measurement;

import java.util.Iterator;
import java.util.List;

public final class OooO0oo implements OooOOo_2 {
    private final OooOOo_2 OooOOOO;
    private final String OooOOOo;

    public OooO0oo(String str) {
        // The one-argument form carries the interface constant OooO0O0 in place of a value.
        this.OooOOOO = OooOOo_2.OooO0O0;
        this.OooOOOo = str;
    }

    public final OooOOo_2 OooO00o() {
        return this.OooOOOO;
    }

    public final String OooO0OO() {
        return this.OooOOOo;
    }

    @Override
    public final OooOOo_2 OooO0O0(String str, o000Oooo_2 executionContext, List list) {
        throw new IllegalStateException("Control does not have functions");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OooO0oo)) {
            return false;
        }
        OooO0oo other = (OooO0oo) obj;
        if (this.OooOOOo.equals(other.OooOOOo) && this.OooOOOO.equals(other.OooOOOO)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash combines both fields that equals compares, so equal markers hash alike.
        return (this.OooOOOo.hashCode() * 31) + this.OooOOOO.hashCode();
    }

    @Override
    public final OooOOo_2 zzd() {
        // The copy keeps the string but copies the carried value through that value's own zzd.
        return new OooO0oo(this.OooOOOo, this.OooOOOO.zzd());
    }

    @Override
    public final String zzi() {
        throw new IllegalStateException("Control is not a String");
    }

    @Override
    public final Double zzh() {
        throw new IllegalStateException("Control is not a double");
    }

    @Override
    public final Boolean zzg() {
        throw new IllegalStateException("Control is not a boolean");
    }

    public OooO0oo(String str, OooOOo_2 runtimeValue) {
        this.OooOOOO = runtimeValue;
        this.OooOOOo = str;
    }

    @Override
    public final Iterator zzl() {
        return null;
    }
}
