package org.telegram.ui.Components;

/**
 * The chat's auto-delete timer popup. Only its callback contract is here: the popup itself is not
 * built yet, and the callback's default answers come from AutoDeleteCallbackDefaults and
 * AutoDeletePopupHelper.
 */
public class AutoDeletePopupWrapper {

    public interface Callback {
        /** The timer was changed in the popup. */
        default void onAutoDeleteChanged() {
            AutoDeleteCallbackDefaults.onAutoDeleteChanged(this);
        }

        /** The popup takes this callback on. */
        default void install() {
            AutoDeletePopupHelper.install(this);
        }
    }
}
