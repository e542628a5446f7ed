/*
 * Unchecked span-state exception that passes its message straight to IllegalStateException.
 */
package com.google.android.gms.internal.measurement;

public final class IllegalSpanStateException extends IllegalStateException {
    public IllegalSpanStateException(String str) {
        super(str);
    }
}
