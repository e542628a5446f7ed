package org.telegram.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

/**
 * A message bubble: a rounded rectangle over the drawable's bounds with a small tail at its
 * bottom corner (left for incoming, right for outgoing) unless the next message of the group sits
 * right below it (bottomNear). The bubble's shape is kept in a PathDrawParams and rebuilt only
 * when the bounds, the radius or the neighbours change.
 */
public class MessageDrawable extends Drawable {

    public static final int TYPE_TEXT = 0;

    /** The cached bubble outline and what it was built for. */
    public static class PathDrawParams {
        final Path path = new Path();
        final Rect lastBounds = new Rect();
        int lastRadius = -1;
        boolean lastTopNear;
        boolean lastBottomNear;
        boolean lastOut;
    }

    private final int type;
    private final boolean isOut;
    private final boolean isSelected;
    private final Theme.ResourcesProvider resourcesProvider;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PathDrawParams ownParams = new PathDrawParams();

    private int topY;
    private int backgroundWidth;
    private int backgroundHeight;
    private boolean topNear;
    private boolean bottomNear;
    private int roundRadius = AndroidUtilities.dp(16);
    private int alpha = 255;

    public MessageDrawable(int type, boolean isOut, boolean isSelected, Theme.ResourcesProvider resourcesProvider) {
        this.type = type;
        this.isOut = isOut;
        this.isSelected = isSelected;
        this.resourcesProvider = resourcesProvider;
    }

    /** Where the bubble stands in its list (top, full width and height) and whether its group neighbours touch it. */
    public void setTop(int top, int backgroundWidth, int backgroundHeight, boolean topNear, boolean bottomNear) {
        this.topY = top;
        this.backgroundWidth = backgroundWidth;
        this.backgroundHeight = backgroundHeight;
        this.topNear = topNear;
        this.bottomNear = bottomNear;
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        drawCached(canvas, ownParams);
    }

    /** Draws the bubble, rebuilding the outline in params only when something it depends on changed. */
    public void drawCached(Canvas canvas, PathDrawParams params) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (params == null) {
            params = ownParams;
        }
        if (!bounds.equals(params.lastBounds) || params.lastRadius != roundRadius || params.lastTopNear != topNear
                || params.lastBottomNear != bottomNear || params.lastOut != isOut) {
            buildPath(params.path, bounds);
            params.lastBounds.set(bounds);
            params.lastRadius = roundRadius;
            params.lastTopNear = topNear;
            params.lastBottomNear = bottomNear;
            params.lastOut = isOut;
        }
        int color = overrideColor != 0 ? overrideColor : Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        paint.setColor(color);
        if (shadow) {
            Theme.applyDefaultShadow(paint);
        } else {
            paint.clearShadowLayer();
        }
        paint.setAlpha(alpha * android.graphics.Color.alpha(color) / 255);
        canvas.drawPath(params.path, paint);
    }

    private void buildPath(Path path, Rect bounds) {
        path.reset();
        int small = AndroidUtilities.dp(6);
        float r = Math.min(roundRadius, Math.min(bounds.width(), bounds.height()) / 2f);
        float topR = topNear ? Math.min(small, r) : r;
        float bottomR = bottomNear ? Math.min(small, r) : r;
        // The tail replaces the rounded corner on the sender's side when no message follows.
        boolean tail = !bottomNear;
        int tailWidth = tail ? AndroidUtilities.dp(6) : 0;
        RectF body = new RectF(bounds.left + (isOut ? 0 : tailWidth), bounds.top, bounds.right - (isOut ? tailWidth : 0), bounds.bottom);
        float[] radii = isOut
                ? new float[]{r, r, topR, topR, tail ? 0 : bottomR, tail ? 0 : bottomR, r, r}
                : new float[]{topR, topR, r, r, r, r, tail ? 0 : bottomR, tail ? 0 : bottomR};
        path.addRoundRect(body, radii, Path.Direction.CW);
        if (tail) {
            Path tailPath = new Path();
            if (isOut) {
                tailPath.moveTo(body.right, body.bottom - AndroidUtilities.dp(10));
                tailPath.quadTo(body.right, body.bottom, bounds.right, body.bottom);
                tailPath.lineTo(body.right - AndroidUtilities.dp(4), body.bottom);
            } else {
                tailPath.moveTo(body.left, body.bottom - AndroidUtilities.dp(10));
                tailPath.quadTo(body.left, body.bottom, bounds.left, body.bottom);
                tailPath.lineTo(body.left + AndroidUtilities.dp(4), body.bottom);
            }
            tailPath.close();
            path.op(tailPath, Path.Op.UNION);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The bubble's fill (or stroke) colour instead of the theme's; 0 keeps the theme's. */
    public int overrideColor;
    /** Draws the bubble with the soft drop shadow of floating panels. */
    public boolean shadow;

    public MessageDrawable(int type, boolean isOut, boolean isSelected) {
        this(type, isOut, isSelected, null);
    }
}
