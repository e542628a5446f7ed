package org.telegram.ui.Components;

import android.view.View;

// Default method body for AttachableDrawable.
public abstract class AttachableDrawableHelper {
    /**
     * Empty default: calling it leaves both the drawable and the view untouched.
     */
    public static void attach(AttachableDrawable drawable, View view) {
    }
}
