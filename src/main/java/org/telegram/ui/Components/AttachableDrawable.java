/*
 * A drawable that wants to know the view it is shown in (for example to redraw it or to start
 * and stop work with the view's attachment).
 */
package org.telegram.ui.Components;

import android.view.View;

public interface AttachableDrawable {
    /** Called when the drawable is set into the view; does nothing unless the drawable needs it. */
    default void attach(View view) {
        AttachableDrawableHelper.attach(this, view);
    }
}
