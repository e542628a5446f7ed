/*
 * A rounded "glass" panel: the shape inside the bounds (inset by the padding) is filled with the
 * colour provider's background colour over a soft shadow, and edged with a stroke that runs from
 * the top stroke colour to the bottom one. The view it belongs to is invalidated when it changes.
 * The reserved bounds mark the area a blur capture must cover for this panel. With a colour glass
 * source, the shape is first filled with the source's current colour (what shows through the glass).
 */
package org.telegram.ui.Components.blur3.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundProvider;
import org.telegram.utils.glass.source.GlassSourceColor;

public class BlurredBackgroundDrawable extends Drawable {

    @Nullable
    private View view;
    @Nullable
    private BlurredBackgroundColorProvider colorProvider;
    private final float[] radii = new float[8];
    private int padding;
    private float strokeWidthTop = AndroidUtilities.dpf2(1), strokeWidthBottom = AndroidUtilities.dpf2(2 / 3f);
    private int alpha = 255;
    private final Rect reservedBounds = new Rect();
    @Nullable
    private GlassSourceColor sourceColor;

    private int backgroundColor, shadowColor, strokeColorTop, strokeColorBottom;
    private float shadowDy, shadowRadius;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public BlurredBackgroundDrawable(@Nullable View view) {
        this.view = view;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public BlurredBackgroundDrawable setColorProvider(@Nullable BlurredBackgroundColorProvider colorProvider) {
        this.colorProvider = colorProvider;
        if (colorProvider instanceof BlurredBackgroundProvider) {
            BlurredBackgroundProvider provider = (BlurredBackgroundProvider) colorProvider;
            setStrokeWidth(provider.getStrokeWidthTop(), provider.getStrokeWidthBottom());
        }
        updateColors();
        return this;
    }

    public BlurredBackgroundDrawable setRadius(float radius) {
        return setRadius(radius, radius, radius, radius, false);
    }

    /** Corner radii from the top-left corner clockwise; invalidate false leaves redrawing to the caller. */
    public BlurredBackgroundDrawable setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft, boolean invalidate) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        if (invalidate) invalidateSelf();
        return this;
    }

    /** Space between the bounds and the panel's shape, left for the shadow. */
    public BlurredBackgroundDrawable setPadding(int padding) {
        this.padding = padding;
        invalidateSelf();
        return this;
    }

    public void setStrokeWidth(float top, float bottom) {
        strokeWidthTop = top;
        strokeWidthBottom = bottom;
    }

    public void setReservedBounds(int left, int top, int right, int bottom) {
        reservedBounds.set(left, top, right, bottom);
    }

    public void clearReservedBounds() {
        reservedBounds.setEmpty();
    }

    /** Re-reads the colours from the provider (none gives a transparent panel). */
    public void updateColors() {
        BlurredBackgroundColorProvider p = colorProvider;
        final int oldBackground = backgroundColor, oldShadow = shadowColor, oldTop = strokeColorTop, oldBottom = strokeColorBottom;
        backgroundColor = p != null ? p.getBackgroundColor() : 0;
        shadowColor = p != null ? p.getShadowColor() : 0;
        strokeColorTop = p != null ? p.getStrokeColorTop() : 0;
        strokeColorBottom = p != null ? p.getStrokeColorBottom() : 0;
        shadowDy = p != null && p.getShadowDyOverride() >= 0 ? p.getShadowDyOverride() : AndroidUtilities.dpf2(1);
        shadowRadius = p != null && p.getShadowRadiusOverride() >= 0 ? p.getShadowRadiusOverride() : AndroidUtilities.dpf2(4);
        // only a real change redraws, since callers refresh the colours while drawing
        if (oldBackground != backgroundColor || oldShadow != shadowColor || oldTop != strokeColorTop || oldBottom != strokeColorBottom) {
            invalidateSelf();
        }
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (view != null) view.invalidate();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        rect.set(b.left + padding, b.top + padding, b.right - padding, b.bottom - padding);
        if (rect.width() <= 0 || rect.height() <= 0 || alpha == 0) return;
        path.rewind();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        if (glassSource != null) {
            canvas.save();
            canvas.clipPath(path);
            glassSource.draw(canvas, rect.left, rect.top, rect.right, rect.bottom);
            canvas.restore();
        }
        if (sourceColor != null) {
            fillPaint.clearShadowLayer();
            fillPaint.setColor(sourceColor.getColor());
            fillPaint.setAlpha(fillPaint.getAlpha() * alpha / 255);
            canvas.drawPath(path, fillPaint);
        }
        fillPaint.setColor(backgroundColor);
        fillPaint.setAlpha(fillPaint.getAlpha() * alpha / 255);
        if (shadowColor != 0) {
            int a = (shadowColor >>> 24) * alpha / 255;
            fillPaint.setShadowLayer(shadowRadius, 0, shadowDy, (a << 24) | (shadowColor & 0xFFFFFF));
        } else {
            fillPaint.clearShadowLayer();
        }
        canvas.drawPath(path, fillPaint);
        if ((strokeColorTop | strokeColorBottom) != 0) {
            strokePaint.setStrokeWidth((strokeWidthTop + strokeWidthBottom) / 2f);
            strokePaint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, strokeColorTop, strokeColorBottom, Shader.TileMode.CLAMP));
            strokePaint.setAlpha(alpha);
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The solid glass source drawn under the tint; null draws the tint alone. */
    public BlurredBackgroundDrawable setSourceColor(@Nullable GlassSourceColor sourceColor) {
        this.sourceColor = sourceColor;
        invalidateSelf();
        return this;
    }

    /** setRadius for a whole-pixel radius (callers pass AndroidUtilities.dp values). */
    public BlurredBackgroundDrawable setRadius(int radius) {
        return setRadius((float) radius);
    }

    @Nullable
    private org.telegram.utils.glass.source.GlassSource glassSource;

    /** A drawable that shows glassSource through itself, made before the view it is for is known. */
    public BlurredBackgroundDrawable(@NonNull org.telegram.utils.glass.source.GlassSource glassSource) {
        this((View) null);
        this.glassSource = glassSource;
    }

    public BlurredBackgroundDrawable setView(@Nullable View view) {
        this.view = view;
        return this;
    }
}
