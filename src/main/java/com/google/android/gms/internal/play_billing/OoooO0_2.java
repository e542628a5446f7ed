/*
 * Singleton bound ordered above every other OoooO_2, including the -∞ singleton. It compares equal
 * only to itself, hashes by identity and wraps an empty string. As an upper end it appends "+∞)";
 * asking for it as a lower end throws AssertionError.
 */
package com.google.android.gms.internal.play_billing;

final class OoooO0_2 extends OoooO_2 {
    private static final OoooO0_2 OooOOOo = new OoooO0_2();

    private OoooO0_2() {
        super("");
    }

    static OoooO0_2 OooO0Oo() {
        return OooOOOo;
    }

    @Override
    public final int OooO00o(OoooO_2 other) {
        if (other == this) {
            return 0;
        }
        return 1;
    }

    @Override
    public final int compareTo(Object obj) {
        return OooO00o((OoooO_2) obj);
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    final void OooO0O0(StringBuilder sb) {
        throw new AssertionError();
    }

    @Override
    final void OooO0OO(StringBuilder sb) {
        sb.append("+∞)");
    }

    @Override
    public final String toString() {
        return "+∞";
    }
}
