/*
 * The screen of a hashtag's messages. Only the member its first-commit glass capture
 * (HashtagBlurCapture) calls is written yet; nothing opens the screen.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.blur3.utils.Blur3Utils;

public class HashtagActivity extends BaseFragment {

    /** The glass over the screen shows its pages' container. */
    public static void captureBlur(HashtagActivity activity, FrameLayout container, Canvas canvas, RectF position) {
        Blur3Utils.captureView(container, canvas, position);
    }
}
