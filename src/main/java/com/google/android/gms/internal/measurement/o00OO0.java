package com.google.android.gms.internal.measurement;

abstract class o00OO0 {
    // Scrambles the bits of a hash value.
    static int OooO00o(int k1) {
        // The multiplications overflow and wrap in int arithmetic, so the result can be negative.
        return Integer.rotateLeft(k1 * -862048943, 15) * 461845907;
    }
}
