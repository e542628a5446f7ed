/*
 * The story recorder's sheet for picking a track. Only the member its first-commit glass capture
 * (SelectAudioBlurCapture) calls is written yet; nothing opens the sheet.
 */
package org.telegram.ui.Stories.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.blur3.utils.Blur3Utils;

public class SelectAudioAlert extends BottomSheet {

    public SelectAudioAlert(Context context) {
        super(context, false);
    }

    /** The glass over the sheet shows the sheet's content. */
    public static void drawBlurCapture(SelectAudioAlert alert, Canvas canvas, RectF position) {
        Blur3Utils.captureView(alert.containerView, canvas, position);
    }
}
