/*
 * Holds a required registry plus mutable int, long and Object fields that callers set and read.
 */
package com.google.android.gms.internal.measurement;

public final class OoooooO_2 {
    public int OooO00o;
    public int OooO0o0;
    public final o00000O0_2 OooO0Oo;
    public long OooO0O0;
    public Object OooO0OO;

    public OoooooO_2(o00000O0_2 extensionRegistryLite) {
        extensionRegistryLite.getClass();
        this.OooO0Oo = extensionRegistryLite;
    }

    /**
     * Builds str + i2 + str2 + i, so (5, 3, 10, "x=", ", y=") gives "x=3, y=5". b only sizes the
     * builder for the fixed text.
     */
    public static String OooO00o(int i, int i2, byte b, String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(i2).length() + b + String.valueOf(i).length());
        stringBuilder.append(str).append(i2).append(str2).append(i);
        return stringBuilder.toString();
    }
}
