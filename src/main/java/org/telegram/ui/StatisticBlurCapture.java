/*
 * Adapts a StatisticActivity screen to the IBlur3Capture interface so the blur system can have it
 * draw its content into a given canvas region. capture passes the canvas and region, together with
 * the activity, container and scroll capture stored at construction, to the static
 * StatisticActivity.drawBlurCapture.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.FrameLayout;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.SiblingRecyclerPagerLayout;
import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class StatisticBlurCapture implements IBlur3Capture {

    public final StatisticActivity statisticActivity;
    public final FrameLayout container;
    public final SiblingRecyclerPagerLayout.ScrollCapture scrollCapture;

    public StatisticBlurCapture(
        final StatisticActivity statisticActivity,
        final FrameLayout container,
        final SiblingRecyclerPagerLayout.ScrollCapture scrollCapture
    ) {
        this.statisticActivity = statisticActivity;
        this.container = container;
        this.scrollCapture = scrollCapture;
    }

    @Override
    public void capture(final Canvas canvas, final RectF rectF) {
        StatisticActivity.drawBlurCapture(statisticActivity, container, scrollCapture, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(final IBlur3Hash hash, final RectF rectF) {
        // Hashing is left to the shared Blur3CaptureDefaults helper, which is handed this capture
        // object itself along with the target hash and region.
        Blur3CaptureDefaults.captureCalculateHash(this, hash, rectF);
    }

}
