/*
 * The root frame of screens whose content must follow the window's size (for example when the
 * keyboard opens): it is a FrameLayout that lays its children out in its current size on every
 * change. Subclasses add what they track.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class SizeNotifierFrameLayout extends FrameLayout {

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }
}
