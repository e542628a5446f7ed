/*
 * Holds a static constant of 0 whose initializer also references libcore.io.Memory.
 */
package com.google.android.gms.internal.measurement;

import libcore.io.Memory;

public abstract class Oooooo_2 {
    public static final int OooO00o;

    static {
        OooO00o = 0;
        Class<Memory> cls = Memory.class;
    }
}
