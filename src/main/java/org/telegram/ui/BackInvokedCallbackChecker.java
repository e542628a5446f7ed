/*
 * Tests whether an object implements OnBackInvokedCallback, returning false for null.
 */
package org.telegram.ui;

import android.window.OnBackInvokedCallback;

public abstract class BackInvokedCallbackChecker {
    public static boolean isBackInvokedCallback(Object callback) {
        return callback instanceof OnBackInvokedCallback;
    }
}
