/*
 * Both methods ignore their arguments and return false, which gives delegates a fixed answer for
 * the two story callbacks.
 */
package org.telegram.ui;

// Default implementations for DialogsActivity.DialogsActivityDelegate methods.
public abstract class DialogsDelegateDefaults {

    public static boolean canSelectStories(DialogsActivity.DialogsActivityDelegate self) {
        return false;
    }

    public static boolean didSelectStories(DialogsActivity.DialogsActivityDelegate self, DialogsActivity fragment) {
        return false;
    }

}
