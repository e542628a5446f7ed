package org.telegram.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps the width/height ratio of the video it shows: it measures to the
 * largest size with that ratio that fits in what its parent offers. A ratio of 0 means unknown
 * (plain FrameLayout measuring). The rotation (0, 90, 180, 270) is the one the video still needs.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio;
    private int videoRotation;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio, int rotation) {
        if (aspectRatio != ratio || videoRotation != rotation) {
            aspectRatio = ratio;
            videoRotation = rotation;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (resizeMode == RESIZE_MODE_FIXED_WIDTH && aspectRatio > 0) {
            int fixedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(fixedWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (fixedWidth / aspectRatio), View.MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float viewRatio = (float) width / height;
        if (viewRatio > aspectRatio) {
            width = (int) (height * aspectRatio);
        } else if (viewRatio < aspectRatio) {
            height = (int) (width / aspectRatio);
        } else {
            return;
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /** Fit (0): the largest size with the ratio inside what the parent offers. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Fixed width (1): the offered width is kept and the height follows the ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;

    private int resizeMode = RESIZE_MODE_FIT;

    public void setResizeMode(int mode) {
        if (resizeMode != mode) {
            resizeMode = mode;
            requestLayout();
        }
    }

    public int getResizeMode() {
        return resizeMode;
    }
}
