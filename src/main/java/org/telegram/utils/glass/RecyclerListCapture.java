/*
 * Captures a list for the glass over it: the list is drawn into the capture relative to the row
 * that holds the glass (BaseFragmentSimpleGlass.captureRecyclerListView).
 */
package org.telegram.utils.glass;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.FrameLayout;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.blur3.capture.IBlur3Capture;

public class RecyclerListCapture implements IBlur3Capture {

    private final RecyclerListView list;
    private final FrameLayout row;

    public RecyclerListCapture(RecyclerListView list, FrameLayout row) {
        this.list = list;
        this.row = row;
    }

    @Override
    public void capture(Canvas canvas, RectF position) {
        BaseFragmentSimpleGlass.captureRecyclerListView(list, row, canvas, position);
    }
}
