/*
 * Binder interface with one call taking two strings and a callback.
 */
package com.google.android.gms.internal.play_billing;

import android.os.IInterface;

public interface OooOO0 extends IInterface {
    void ooOO(String first, String second, OooOO0o_2 callback);
}
