/*
 * No-op fallback for AutoDeletePopupWrapper.Callback's change notification; the call is ignored.
 */
package org.telegram.ui.Components;

public abstract class AutoDeleteCallbackDefaults {
    public static void onAutoDeleteChanged(AutoDeletePopupWrapper.Callback receiver) {
    }
}
