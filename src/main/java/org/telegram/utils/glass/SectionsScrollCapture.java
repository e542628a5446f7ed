/*
 * Captures a sections scroll view for the glass over it, relative to the row that holds the glass
 * (BaseFragmentSimpleGlass.captureSectionsScrollView).
 */
package org.telegram.utils.glass;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.FrameLayout;

import org.telegram.ui.Components.SectionsScrollView;
import org.telegram.ui.Components.blur3.capture.IBlur3Capture;

public class SectionsScrollCapture implements IBlur3Capture {

    private final SectionsScrollView view;
    private final FrameLayout row;

    public SectionsScrollCapture(SectionsScrollView view, FrameLayout row) {
        this.view = view;
        this.row = row;
    }

    @Override
    public void capture(Canvas canvas, RectF position) {
        BaseFragmentSimpleGlass.captureSectionsScrollView(view, row, canvas, position);
    }
}
