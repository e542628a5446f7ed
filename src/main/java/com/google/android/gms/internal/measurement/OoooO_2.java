/*
 * Static precondition checks. They throw NullPointerException, IllegalArgumentException or
 * IllegalStateException with the given message, and validate ASCII identifiers.
 */
package com.google.android.gms.internal.measurement;

public abstract class OoooO_2 {
    /**
     * Returns obj unchanged so the check can wrap an assignment. A null with str "context" throws
     * "context must not be null".
     */
    public static Object OooO00o(Object obj, String str) {
        if (obj == null) {
            String concat = str.concat(" must not be null");
            throw new NullPointerException(concat);
        }
        return obj;
    }

    /**
     * Signals a bad argument; OooO0OO below is the same check for a bad state.
     */
    public static void OooO0O0(boolean z, String str) {
        if (!z) {
            throw new IllegalArgumentException(str);
        }
    }

    public static void OooO0OO(boolean z, String str) {
        if (!z) {
            throw new IllegalStateException(str);
        }
    }

    /**
     * Accepts "a_1" but rejects "1a" and "a-b". An empty string makes charAt(0) throw
     * StringIndexOutOfBoundsException before any message is built.
     */
    public static String OooO0Oo(String str) {
        if (!OooO0o0(str.charAt(0))) {
            String valueOf = String.valueOf(str);
            throw new IllegalArgumentException(valueOf.length() != 0 ? "identifier must start with an ASCII letter: ".concat(valueOf) : new String("identifier must start with an ASCII letter: "));
        }
        for (int i = 1; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (!OooO0o0(charAt) && ((charAt < '0' || charAt > '9') && charAt != '_')) {
                String valueOf2 = String.valueOf(str);
                throw new IllegalArgumentException(valueOf2.length() != 0 ? "identifier must contain only ASCII letters, digits or underscore: ".concat(valueOf2) : new String("identifier must contain only ASCII letters, digits or underscore: "));
            }
        }
        return str;
    }

    /**
     * Only ASCII a to z and A to Z count; letters such as 'é' and digits return false.
     */
    public static boolean OooO0o0(char c) {
        boolean z = false;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            z = true;
        }
        return z;
    }

    public OoooO_2() {
    }
}
