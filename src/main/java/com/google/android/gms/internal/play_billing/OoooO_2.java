/*
 * Abstract comparable, serializable wrapper around one Comparable value. Subclasses supply the
 * ordering, the hash and the text output, and equals holds exactly when OooO00o returns 0 for the
 * other object.
 */
package com.google.android.gms.internal.play_billing;

import java.io.Serializable;

abstract class OoooO_2 implements Comparable, Serializable {
    final Comparable OooOOOO;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OoooO_2)) {
            return false;
        }
        // A ClassCastException from the comparison makes equals return false rather than throw.
        try {
            if (OooO00o((OoooO_2) obj) == 0) {
                return true;
            }
            return false;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public abstract int hashCode();

    OoooO_2(Comparable comparable) {
        this.OooOOOO = comparable;
    }

    public abstract int OooO00o(OoooO_2 other);

    abstract void OooO0O0(StringBuilder sb);

    abstract void OooO0OO(StringBuilder sb);
}
