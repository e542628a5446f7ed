/*
 * Keeps one integer flag constant in an abstract holder class.
 */
package com.google.android.gms.internal.cast;

import android.app.PendingIntent;

public abstract class OoooOO0_2 {
    public static final int OooO00o = PendingIntent.FLAG_IMMUTABLE;
}
