/*
 * Re-applies theme colours to a view tree: every view in it that is Theme.Colorable updates its
 * colours.
 */
package org.telegram.ui.ActionBar;

import android.view.View;
import android.view.ViewGroup;

public final class ThemeBind {

    private ThemeBind() {
    }

    /** Updates root and its descendants; withRoot false skips root itself. */
    public static void updateTree(View root, boolean withRoot) {
        if (root == null) return;
        if (withRoot && root instanceof Theme.Colorable) {
            ((Theme.Colorable) root).updateColors();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateTree(group.getChildAt(i), true);
            }
        }
    }
}
