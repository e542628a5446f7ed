/*
 * Contract for fetching the stack frames found after a given class's frames.
 */
package com.google.android.gms.internal.measurement;

public interface OoooOOO_2 {
    StackTraceElement[] OooO00o(Class cls, int i, int i2);
}
