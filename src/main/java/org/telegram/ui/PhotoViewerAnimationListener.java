/*
 * Drives a PhotoViewer transition one frame at a time. The constructor captures the interpolator,
 * the start and end positions, the animated view, the start and end scales and an alpha. Each
 * animator update then hands all of them, plus the animator, to
 * PhotoViewer.onTransitionAnimationUpdate.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;
import android.view.View;

import org.telegram.ui.Components.CubicBezierInterpolator;

public final class PhotoViewerAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Every field is final, so each frame uses the endpoints captured at construction; between
     * updates only the state of the animator changes.
     */
    public final PhotoViewer viewer;
    public final CubicBezierInterpolator interpolator;
    public final float fromX;
    public final float fromY;
    public final float toX;
    public final float toY;
    public final View animatedView;
    public final float startScale;
    public final float endScale;
    public final float alpha;

    public PhotoViewerAnimationListener(PhotoViewer viewer, CubicBezierInterpolator interpolator, float fromX, float fromY, float toX, float toY, View animatedView, float startScale, float endScale, float alpha) {
        this.viewer = viewer;
        this.interpolator = interpolator;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.animatedView = animatedView;
        this.startScale = startScale;
        this.endScale = endScale;
        this.alpha = alpha;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        PhotoViewer.onTransitionAnimationUpdate(viewer, interpolator, fromX, fromY, toX, toY, animatedView, startScale, endScale, alpha, animation);
    }
}
