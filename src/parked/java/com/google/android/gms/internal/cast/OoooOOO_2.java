/*
 * A single shared function that turns an o00o00oo_2 message into a byte array. It asks the message
 * for its size and allocates exactly that many bytes. The message then writes itself into an
 * o0O0oO0_2 over the array, which is returned.
 */
package com.google.android.gms.internal.cast;

import functions.Function2;

import java.io.IOException;

public final class OoooOOO_2 implements Function2 {
    public static final OoooOOO_2 OooO00o = new OoooOOO_2();

    @Override // functions.Function2
    public final Object apply(Object obj) {
        // Input of any other type fails here with a ClassCastException.
        o0OO0Ooo_2 message = (o00o00oo_2) obj;
        try {
            if (false) {
                throw (IOException) null;
            }
            int size = message.OooO0O0();
            byte[] bytes = new byte[size];
            o0O0oO0_2 output = o0O0oO0_2.OooOoOO(bytes, 0, size);
            message.OooO0oO(output);
            output.OooO00o();
            return bytes;
        } catch (IOException e) {
            String name = message.getClass().getName();
            throw new RuntimeException("Serializing " + name + " to a byte array threw an IOException (should never happen).", e);
        }
    }
}
