/*
 * Tests whether an object implements OnBackAnimationCallback; null always yields false.
 */
package org.telegram.ui;

import android.window.OnBackAnimationCallback;

public abstract class BackAnimationCallbackChecker {
    public static boolean isBackAnimationCallback(Object callback) {
        return callback instanceof OnBackAnimationCallback;
    }
}
