/*
 * Static delegate defaults for the photo picker. One returns true whatever delegate is passed, and
 * the other does nothing.
 */
package org.telegram.ui;

public abstract class PhotoPickerDelegates {

    public static boolean trueDefault(PhotoPickerActivity.PhotoPickerActivityDelegate delegate) {
        return true;
    }

    public static void noOp(PhotoPickerActivity.PhotoPickerActivityDelegate delegate) {
    }
}
