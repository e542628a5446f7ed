/*
 * Singleton bound ordered below every other OoooO_2. It compares equal only to itself and less
 * than anything else, hashes by identity and wraps an empty string. As a lower end it appends
 * "(-∞" to a StringBuilder; asking for it as an upper end throws AssertionError.
 */
package com.google.android.gms.internal.play_billing;

final class OoooO0O_2 extends OoooO_2 {
    private static final OoooO0O_2 OooOOOo = new OoooO0O_2();

    private OoooO0O_2() {
        super("");
    }

    static OoooO0O_2 OooO0Oo() {
        return OooOOOo;
    }

    @Override
    public final int OooO00o(OoooO_2 other) {
        if (other == this) {
            return 0;
        }
        return -1;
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
        sb.append("(-∞");
    }

    @Override
    final void OooO0OO(StringBuilder sb) {
        throw new AssertionError();
    }

    @Override
    public final String toString() {
        return "-∞";
    }
}
