/*
 * Keeps one integer flag constant in an abstract holder class.
 */
package com.google.android.gms.internal.cast;

public abstract class OoooOO0_2 {
    // Same value as PendingIntent.FLAG_IMMUTABLE.
    public static final int OooO00o = 67108864;
}
