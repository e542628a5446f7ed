/*
 * Casts an untyped object to OnBackAnimationCallback, throwing ClassCastException for any other
 * type.
 */
package org.telegram.ui;

import android.window.OnBackAnimationCallback;

public abstract class BackAnimationCallbackCaster {
    public static OnBackAnimationCallback asBackAnimationCallback(Object callback) {
        return (OnBackAnimationCallback) callback;
    }
}
