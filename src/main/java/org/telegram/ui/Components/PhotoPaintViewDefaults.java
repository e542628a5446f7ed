/*
 * Provides fallback static implementations for IPhotoPaintView: zero for the undo count and color,
 * an empty entity list, no-op setters and destroy, and a getView that depends on the paint view's
 * own type.
 */
package org.telegram.ui.Components;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class PhotoPaintViewDefaults {
    public static int getUndoCount(IPhotoPaintView paintView) {
        return 0;
    }

    public static void setPaintScale(IPhotoPaintView paintView, float scale) {
    }

    public static List getEntities(IPhotoPaintView paintView) {
        // Collections.emptyList is immutable, so callers must not add to the list it returns.
        return Collections.emptyList();
    }

    public static int getPaintColor(IPhotoPaintView paintView) {
        return 0;
    }

    public static View getView(IPhotoPaintView paintView) {
        // A paint view that is itself a View is returned as it is; any other type makes the method
        // throw, so such classes need their own getView.
        if (paintView instanceof View) {
            return (View) paintView;
        }
        throw new IllegalArgumentException("You should override getView() if you're not inheriting from it.");
    }

    public static void onDestroy(IPhotoPaintView paintView) {
    }

    public static void setInteractionEnabled(IPhotoPaintView paintView, boolean enabled) {
    }
}
