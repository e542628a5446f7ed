package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import org.telegram.messenger.AndroidUtilities;

/**
 * The shimmer over text that is still loading (a translation on its way): the path is filled with
 * a gradient sweeping from left to right and outlined; it fades in, and after disappear() fades out.
 */
public class LoadingDrawable extends Drawable {

    private static final long SWEEP_DURATION = 750;
    private static final long FADE_DURATION = 320;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF pathBounds = new RectF();
    private Path path;
    private int color1, color2, strokeColor1, strokeColor2;
    private LinearGradient fillGradient, strokeGradient;
    private int gradientWidth;
    private boolean appearByGradient;
    private long start = -1;
    private long disappearStart = -1;
    private int alpha = 255;

    public LoadingDrawable() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AndroidUtilities.dpf2(1));
    }

    /** Fill gradient (from, to) and outline gradient (from, to). */
    public void setColors(int color1, int color2, int strokeColor1, int strokeColor2) {
        this.color1 = color1;
        this.color2 = color2;
        this.strokeColor1 = strokeColor1;
        this.strokeColor2 = strokeColor2;
        fillGradient = null;
    }

    /** When set, the shimmer's first sweep reveals it instead of a plain fade-in. */
    public void setAppearByGradient(boolean value) {
        appearByGradient = value;
    }

    /** The outline that is filled (a LinkPath over text lines). */
    public void usePath(Path path) {
        this.path = path;
    }

    /** Rounds the path's corners by radius dp. */
    public void setRadiiDp(float radiusDp) {
        CornerPathEffect effect = new CornerPathEffect(AndroidUtilities.dp(radiusDp));
        fillPaint.setPathEffect(effect);
        strokePaint.setPathEffect(effect);
    }

    /** Starts over: the shimmer appears again from its first frame. */
    public void reset() {
        start = -1;
    }

    /** Fades the shimmer out; it draws nothing once faded. */
    public void disappear() {
        if (disappearStart < 0) {
            disappearStart = SystemClock.elapsedRealtime();
            invalidateSelf();
        }
    }

    public boolean isDisappearing() {
        return disappearStart >= 0 && SystemClock.elapsedRealtime() - disappearStart < FADE_DURATION;
    }

    public boolean isDisappeared() {
        return disappearStart >= 0 && SystemClock.elapsedRealtime() - disappearStart >= FADE_DURATION;
    }

    /** Shows the shimmer again after disappear(). */
    public void resetDisappear() {
        disappearStart = -1;
    }

    /** Takes the path's extent as the drawable's bounds. */
    public void updateBounds() {
        if (path != null) {
            path.computeBounds(pathBounds, true);
            setBounds((int) pathBounds.left, (int) pathBounds.top, (int) Math.ceil(pathBounds.right), (int) Math.ceil(pathBounds.bottom));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (isDisappeared() || getBounds().isEmpty()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (start < 0) {
            start = now;
        }
        int width = (int) (Math.max(AndroidUtilities.dp(200), getBounds().width()) * gradientScale);
        if (fillGradient == null || gradientWidth != width) {
            gradientWidth = width;
            fillGradient = new LinearGradient(0, 0, width, 0, new int[]{color1, color2, color1}, new float[]{0, 0.5f, 1}, Shader.TileMode.REPEAT);
            strokeGradient = new LinearGradient(0, 0, width, 0, new int[]{strokeColor1, strokeColor2, strokeColor1}, new float[]{0, 0.5f, 1}, Shader.TileMode.REPEAT);
            fillPaint.setShader(fillGradient);
            strokePaint.setShader(strokeGradient);
        }
        float progress = sweepDuration > 0 ? ((now - start) % sweepDuration) / (float) sweepDuration : 0;
        matrix.setTranslate(getBounds().left + progress * width, 0);
        fillGradient.setLocalMatrix(matrix);
        strokeGradient.setLocalMatrix(matrix);

        float appear = Math.min(1f, (now - start) / (float) FADE_DURATION);
        if (!appearByGradient) {
            appear = 1f;
        }
        float fade = disappearStart < 0 ? 1f : 1f - (now - disappearStart) / (float) FADE_DURATION;
        int a = (int) (alpha * Math.max(0f, Math.min(appear, fade)));
        fillPaint.setAlpha(a);
        strokePaint.setAlpha(a);
        if (path != null) {
            drawContent(canvas, path);
        } else {
            canvas.drawRect(getBounds(), fillPaint);
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private long sweepDuration = SWEEP_DURATION;
    private float gradientScale = 1f;

    public LoadingDrawable(org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
        this();
    }

    /** How long one sweep of the shimmer takes, in ms; 0 holds it still. */
    public void setSingleCycleDuration(int duration) {
        sweepDuration = duration;
    }

    /** The shimmer's gradient is this many times as wide as the drawable (at least 200dp). */
    public void setGradientScale(float scale) {
        gradientScale = scale;
        fillGradient = null;
    }

    /** Fills and outlines the path with the shimmer. */
    public void drawContent(Canvas canvas, Path path) {
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    public void setBounds(RectF rect) {
        setBounds((int) rect.left, (int) rect.top, (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
    }
}
