package org.telegram.ui.Components;

// Default method body for AutoDeletePopupWrapper.Callback.
public abstract class AutoDeletePopupHelper {
    /**
     * Empty default: calling it changes nothing on the callback.
     */
    public static void install(AutoDeletePopupWrapper.Callback callback) {
    }
}
