/*
 * Renders a directional fade: content taken from a GlassSource is faded out by a gradient alpha
 * mask, and a gradient in the overlay color is laid on top of it. The constructor picks the
 * rendering strategies from the source type and the API level, and the blur setting then chooses
 * which one is active. Setters change the shared state (direction, ranges, colors) and set a dirty
 * flag, shaderDirty for the blurred path or overlayOnlyDirty for the overlay-only path, which
 * isInvalidated reports. buildDisplayList then records render nodes in coordinates shifted by the
 * source offset, and draw replays them translated to the bounds. The legacy strategy records
 * nothing; it rebuilds its gradients lazily inside draw and paints directly.
 */
package org.telegram.utils.glass.fade;

import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Arrays;

import org.telegram.messenger.RenderNodeFactory;
import org.telegram.messenger.utils.GradientProtectionDrawable;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RuntimeShaderFactory;
import org.telegram.utils.glass.GlassDrawable;
import org.telegram.utils.glass.GlassSettings;
import org.telegram.utils.glass.source.GlassSource;
import org.telegram.utils.glass.source.GlassSourceColor;
import org.telegram.utils.glass.source.GlassSourceEmpty;

/**
 * Holds two strategies and keeps one active; all dirty flags, ranges and colors live here so that
 * every inner Impl reads the same state.
 */
public class GlassFadeBlurredDrawable extends GlassDrawable {
    /**
     * Fixed scale for the pre-S path: the canvas is scaled up by 5 and the gradients are built in
     * 1/5 units, so a 100 px tall bounds gives a 20-unit gradient span.
     */
    private static final int LEGACY_DOWNSAMPLE = 5;
    /**
     * Used when blur is enabled; for an empty source it is the same instance as overlayOnlyImpl,
     * so toggling blur never swaps strategies.
     */
    private final Impl blurredImpl;
    private final Impl overlayOnlyImpl;
    /**
     * Currently active strategy; it is null only until the constructor's call to
     * onGlassSettingsChanged.
     */
    private Impl impl;

    private final GlassSource source;
    @Nullable
    private final GlassFadeDownsampledSource downsampledSource;

    /**
     * Both flags start true so the first build records everything; each Impl clears only the flag
     * of the path it serves.
     */
    private boolean shaderDirty = true;
    private boolean overlayOnlyDirty = true;

    private GlassFadeDirection direction = GlassFadeDirection.TOP;
    @NonNull
    private GlassFadeRangeParams maskRange = GlassFadeRangeParams.FILL;
    @NonNull
    private GlassFadeRangeParams overlayRange = GlassFadeRangeParams.FILL;
    @NonNull
    private GlassFadeRangeParams overlayOnlyRange = GlassFadeRangeParams.FILL;
    @Nullable
    private GlassSourceColor overlaySourceColor;
    /**
     * overlayColor is the source color with overlayAlpha applied, and overlayOnlyColor the same
     * with overlayOnlyAlpha; both stay 0 until a color source is set.
     */
    private int overlayColor;
    private int overlayOnlyColor;
    private int overlayAlpha = 255;
    private int overlayOnlyAlpha = 255;
    private boolean inefficientRenderPathsAllowed;

    /**
     * Reused for every build to hold the bounds shifted into the source's coordinate space.
     */
    private final RectF boundsRelativeRoot = new RectF();

    public GlassFadeBlurredDrawable(@NonNull final GlassSource source) {
        super();

        this.source = source;
        this.downsampledSource = source instanceof GlassFadeDownsampledSource
                ? (GlassFadeDownsampledSource) source
                : null;

        // An empty source has nothing to fade, so both roles share a single overlay-only strategy.
        if (resolveSourceType(source) == SourceType.OVERLAY_ONLY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                blurredImpl = overlayOnlyImpl = new ImplOverlayOnly();
            } else {
                blurredImpl = overlayOnlyImpl = new ImplLegacy(false);
            }
        } else {
            // From API 33 a runtime shader composites everything in one node, on S a DST_IN mask
            // uses two nodes, and below S the legacy path paints with a software-compatible layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                blurredImpl = new ImplSdk33();
                overlayOnlyImpl = new ImplOverlayOnly();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                blurredImpl = new ImplSdk31();
                overlayOnlyImpl = new ImplOverlayOnly();
            } else {
                blurredImpl = new ImplLegacy(true);
                overlayOnlyImpl = new ImplLegacy(false);
            }
        }

        // impl is still null here, so this call always assigns a strategy and marks its flag
        // dirty.
        onGlassSettingsChanged(getGlassSettings());
    }

    @Override
    public void onGlassSettingsChanged(GlassSettings settings) {
        // When the strategy changes, the old one drops its display list, the new one gets the
        // current alpha, and its own dirty flag is set so the next build records it.
        final Impl newImpl = settings.isBlurEnabled ? blurredImpl : overlayOnlyImpl;
        if (impl != newImpl) {
            if (impl != null) {
                impl.discard();
            }
            impl = newImpl;
            impl.setAlpha(getAlpha() / 255f);
            if (impl == overlayOnlyImpl) {
                overlayOnlyDirty = true;
            } else {
                shaderDirty = true;
            }
            invalidateSelf();
        }
    }

    // Snaps the origin down to the downsample grid shifted by the given offset
    public static float alignDownsampleOrigin(float boundsOrigin, int displaySize, int downsample) {
        // The result is the largest value not above boundsOrigin that equals displaySize modulo
        // downsample; e.g. origin 23, displaySize 2, downsample 4 gives floor(21/4)=5 and 2+20=22,
        // while origin -3 gives floor(-5/4)=-2 and 2-8=-6.
        return displaySize + (float) Math.floor((boundsOrigin - displaySize) / downsample) * downsample;
    }

    public void setDirection(@NonNull GlassFadeDirection direction) {
        // Both paths depend on the direction, so both flags are set; an unchanged direction
        // triggers nothing.
        if (this.direction != direction) {
            this.direction = direction;
            shaderDirty = true;
            overlayOnlyDirty = true;
            invalidateSelf();
        }
    }

    public void setMaskRange(@NonNull final GlassFadeRangeParams range) {
        // Unlike setDirection, this marks the path dirty even when the same range is passed again.
        maskRange = range;
        shaderDirty = true;
        invalidateSelf();
    }

    public void setOverlayRange(@NonNull final GlassFadeRangeParams range) {
        overlayRange = range;
        shaderDirty = true;
        invalidateSelf();
    }

    public void setOverlayOnlyRange(@NonNull final GlassFadeRangeParams range) {
        overlayOnlyRange = range;
        overlayOnlyDirty = true;
        invalidateSelf();
    }

    public void setOverlayColorSource(GlassSourceColor colorSource) {
        // Passing null leaves the previous colors in place, because updateColors only recomputes
        // them when a color source exists.
        overlaySourceColor = colorSource;
        shaderDirty = true;
        updateColors();
        invalidateSelf();
    }

    public void setOverlayAlpha(int alpha) {
        overlayAlpha = alpha;
        // Without a color source the alpha is only stored and is applied later by updateColors.
        if (overlaySourceColor != null) {
            overlayColor = Theme.multAlpha(overlaySourceColor.getColor(), alpha / 255f);
        }
        shaderDirty = true;
        invalidateSelf();
    }

    public void setOverlayOnlyAlpha(int alpha) {
        overlayOnlyAlpha = alpha;
        if (overlaySourceColor != null) {
            overlayOnlyColor = Theme.multAlpha(overlaySourceColor.getColor(), alpha / 255f);
        }
        overlayOnlyDirty = true;
        invalidateSelf();
    }

    public void setInefficientRenderPathsAllowed(boolean inefficientRenderPathsAllowed) {
        if (this.inefficientRenderPathsAllowed != inefficientRenderPathsAllowed) {
            this.inefficientRenderPathsAllowed = inefficientRenderPathsAllowed;
            shaderDirty = true;
            invalidateSelf();
        }
    }

    @Override
    public boolean shouldHaveDisplayList() {
        // The legacy strategy answers false because it paints directly in draw.
        return impl.shouldHaveDisplayList();
    }

    @Override
    public boolean isInvalidated() {
        // Only the flag of the active strategy counts, so changes that touch only the inactive
        // path do not force a rebuild.
        return impl == overlayOnlyImpl ? overlayOnlyDirty : shaderDirty;
    }

    @Override
    public void buildDisplayList() {
        final Rect bounds = getBounds();
        // Empty bounds release the recorded nodes instead of recording zero-sized ones.
        if (bounds.isEmpty()) {
            impl.discard();
            return;
        }

        boundsRelativeRoot.set(bounds);
        // Moves the local bounds into source coordinates, which is where the source and the
        // downsample grid are addressed.
        boundsRelativeRoot.offset(getSourceOffsetX(), getSourceOffsetY());

        impl.buildDisplayList(bounds, boundsRelativeRoot);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        // A fully transparent drawable is skipped entirely, with no clip or layer.
        if (bounds.isEmpty() || getAlpha() <= 0) {
            return;
        }

        canvas.save();
        // The clip keeps the extra aligned cells of the content node from spilling outside; the
        // translate lets each Impl draw with the bounds' top-left at (0,0).
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, bounds.top);
        // Software canvases are skipped unless the strategy can paint without render nodes, which
        // only the legacy one does.
        if (canvas.isHardwareAccelerated() || impl.supportsSoftwareCanvas()) {
            impl.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean hasDisplayList() {
        return impl.hasDisplayList();
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);

        // A size change alters every gradient, so both paths are marked dirty; repainting is left
        // to the caller.
        shaderDirty = true;
        overlayOnlyDirty = true;
    }

    @Override
    public void onAlphaChanged(int oldAlpha, int newAlpha) {
        // Only the active strategy receives the alpha; a strategy that becomes active later gets
        // it in onGlassSettingsChanged.
        impl.setAlpha(newAlpha / 255f);
        invalidateSelf();
    }

    // Builds the fade gradient along the current direction, in downsampled coordinates
    private LinearGradient createGradient(@Nullable GlassFadeRangeParams rangeParams, float directionSize, float directionSizeWithoutMask, int centerColor, int downsample) {
        // A null range means no margins, a fade over the whole available length, and START
        // gravity.
        final int marginStart = rangeParams == null ? 0 : rangeParams.marginStart;
        final int height = rangeParams == null ? -1 : rangeParams.height;
        final GlassFadeRangeParams.Gravity gravity = rangeParams == null ? GlassFadeRangeParams.Gravity.START : rangeParams.gravity;

        // The span left after both margins, clamped at 0; directionSizeWithoutMask is the end
        // margin the callers pass.
        final float availableSize = Math.max(0, directionSize - marginStart - directionSizeWithoutMask);
        // height -1 means fill the span; otherwise the fade is capped to the span, and gravity
        // places it inside the leftover space.
        final float fadeSize = height == -1 ? availableSize : Math.min(height, availableSize);
        final float gravityOffset = gravity == GlassFadeRangeParams.Gravity.END
                ? availableSize - fadeSize
                : gravity == GlassFadeRangeParams.Gravity.CENTER
                        ? (availableSize - fadeSize) / 2f
                        : 0f;
        final float downsampleInverse = 1f / downsample;
        // For TOP and LEFT the positions are measured back from the far end. Example: TOP, size
        // 100, marginStart 10, marginEnd 20, height 30, START, downsample 1 gives available 70,
        // fadeEnd 90 and fadeStart 60; with CENTER the offset is 20, so 70 and 40.
        final boolean reverse = direction == GlassFadeDirection.TOP || direction == GlassFadeDirection.LEFT;
        final float fadeEnd = reverse
                ? (directionSize - marginStart - gravityOffset) * downsampleInverse
                : (marginStart + gravityOffset) * downsampleInverse;
        // The 0.001 minimum keeps the start and end points apart when the fade length is 0.
        final float fadeStart = fadeEnd + (reverse ? -1f : 1f) * Math.max(fadeSize * downsampleInverse, 0.001f);
        final int[] colors = new int[8];
        // The eight stops are filled from the center color with the shared interpolator; CLAMP
        // extends the first and last colors beyond the fade.
        GradientProtectionDrawable.fillColors(GradientProtectionDrawable.DEFAULT_INTERPOLATOR, centerColor, colors);

        return direction == GlassFadeDirection.TOP || direction == GlassFadeDirection.BOTTOM
                ? new LinearGradient(0, fadeStart, 0, fadeEnd, colors, null, Shader.TileMode.CLAMP)
                : new LinearGradient(fadeStart, 0, fadeEnd, 0, colors, null, Shader.TileMode.CLAMP);
    }

    public enum SourceType {
        DEFAULT,
        OVERLAY_ONLY;
    }

    private static SourceType resolveSourceType(@NonNull GlassSource source) {
        // Only an empty source selects the overlay-only mode; every other source is faded.
        return source instanceof GlassSourceEmpty ? SourceType.OVERLAY_ONLY : SourceType.DEFAULT;
    }

    private boolean canDrawDownsampled() {
        // If this is false, the Impls fall back to full-resolution source drawing with a
        // downsample of 1.
        return downsampledSource != null && downsampledSource.isDownsampledSourceSupported() && downsampledSource.getDownsample() > 0;
    }

    @Override
    public void updateColors() {
        if (overlaySourceColor != null) {
            overlayColor = Theme.multAlpha(overlaySourceColor.getColor(), overlayAlpha / 255f);
            overlayOnlyColor = Theme.multAlpha(overlaySourceColor.getColor(), overlayOnlyAlpha / 255f);
        }
        // Both paths embed the colors in their gradients, so both are marked dirty even when no
        // color source exists.
        shaderDirty = true;
        overlayOnlyDirty = true;
    }

    public static abstract class Impl {
        /**
         * The private constructor means only the nested strategies below can extend Impl.
         */
        private Impl() {}

        public abstract void buildDisplayList(Rect bounds, RectF boundsRelativeRoot);
        public abstract void draw(Canvas canvas);
        public abstract void discard();
        public abstract boolean hasDisplayList();
        public abstract void setAlpha(float alpha);

        /**
         * By default a strategy needs recorded nodes and a hardware canvas; ImplLegacy overrides
         * both.
         */
        public boolean shouldHaveDisplayList() {
            return true;
        }

        public boolean supportsSoftwareCanvas() {
            return false;
        }
    }

    /**
     * Paints straight into the target canvas in draw; drawContent false gives the overlay-only
     * variant, which never touches the source.
     */
    public final class ImplLegacy extends Impl {
        private final Paint layerPaint = new Paint();
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean drawContent;

        /**
         * -1 forces the first draw, and any draw after discard, to rebuild the gradients.
         */
        private int shaderWidth = -1;
        private int shaderHeight = -1;

        public ImplLegacy(boolean drawContent) {
            super();
            this.drawContent = drawContent;

            // DST_IN keeps the content already in the layer only where the mask gradient is
            // opaque.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        @Override
        public void buildDisplayList(Rect bounds, RectF boundsRelativeRoot) {
        }

        @Override
        public boolean shouldHaveDisplayList() {
            return false;
        }

        @Override
        public boolean supportsSoftwareCanvas() {
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            final int boundsWidth = bounds.width();
            final int boundsHeight = bounds.height();
            final int scaledWidth = (int) Math.ceil((float) boundsWidth / LEGACY_DOWNSAMPLE);
            final int scaledHeight = (int) Math.ceil((float) boundsHeight / LEGACY_DOWNSAMPLE);

            // Gradients are rebuilt when this variant's flag is set or the bounds size differs
            // from the size they were built for.
            if (
                (drawContent ? shaderDirty : overlayOnlyDirty) ||
                shaderWidth != boundsWidth ||
                shaderHeight != boundsHeight
            ) {
                final float directionSize = direction == GlassFadeDirection.TOP || direction == GlassFadeDirection.BOTTOM ? boundsHeight : boundsWidth;
                if (drawContent) {
                    maskPaint.setShader(createGradient(maskRange, directionSize, maskRange.marginEnd, 0xFFFFFFFF, LEGACY_DOWNSAMPLE));
                    overlayPaint.setShader(createGradient(overlayRange, directionSize, overlayRange.marginEnd, overlayColor, LEGACY_DOWNSAMPLE));
                } else {
                    overlayPaint.setShader(createGradient(overlayOnlyRange, directionSize, overlayOnlyRange.marginEnd, overlayOnlyColor, LEGACY_DOWNSAMPLE));
                }
                shaderWidth = boundsWidth;
                shaderHeight = boundsHeight;

                // Each variant clears only its own flag, so a shared flag stays set for the other
                // strategy.
                if (drawContent) {
                    shaderDirty = false;
                } else {
                    overlayOnlyDirty = false;
                }
            }

            canvas.save();
            // The layer and the rects are given in 1/5 units so that they match the gradients
            // built with LEGACY_DOWNSAMPLE.
            canvas.scale(LEGACY_DOWNSAMPLE, LEGACY_DOWNSAMPLE);
            final int saveCount = canvas.saveLayer(0, 0, scaledWidth, scaledHeight, layerPaint);
            if (drawContent) {
                // An opaque backdrop in the overlay's RGB sits behind the source, so translucent
                // source pixels blend toward the overlay color rather than to transparency.
                canvas.drawColor(0xFF000000 | (overlayColor & 0xFFFFFF));

                canvas.save();
                // The scale is undone and the bounds moved into source coordinates so the source
                // paints at full scale in its own space.
                canvas.scale(1f / LEGACY_DOWNSAMPLE, 1f / LEGACY_DOWNSAMPLE);
                final float left = bounds.left + getSourceOffsetX();
                final float top = bounds.top + getSourceOffsetY();
                final float right = bounds.right + getSourceOffsetX();
                final float bottom = bounds.bottom + getSourceOffsetY();
                canvas.translate(-left, -top);
                source.draw(canvas, left, top, right, bottom);
                canvas.restore();

                // The mask trims the backdrop and the source together, and the overlay is then
                // drawn above the masked result inside the same layer.
                canvas.drawRect(0, 0, scaledWidth, scaledHeight, maskPaint);
            }
            canvas.drawRect(0, 0, scaledWidth, scaledHeight, overlayPaint);

            // Restoring the layer composites it with layerPaint, whose alpha carries the
            // drawable's alpha.
            canvas.restoreToCount(saveCount);
            canvas.restore();
        }

        @Override
        public void discard() {
            // Only the cached size is reset, which makes the next draw rebuild the shaders.
            shaderWidth = -1;
        }

        @Override
        public boolean hasDisplayList() {
            return false;
        }

        @Override
        public void setAlpha(float alpha) {
            layerPaint.setAlpha(Math.round(alpha * 255));
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public final class ImplOverlayOnly extends Impl {
        private final RenderNode overlayNode = RenderNodeFactory.createRenderNode("glass-fade-overlay-only");
        private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private ImplOverlayOnly() {
            super();
        }

        @Override
        public void buildDisplayList(Rect bounds, RectF boundsRelativeRoot) {
            // Skips recording when nothing changed and a display list still exists, for example
            // after discard.
            if (!overlayOnlyDirty && overlayNode.hasDisplayList()) {
                return;
            }

            final int boundsWidth = bounds.width();
            final int boundsHeight = bounds.height();
            final float directionSize = direction == GlassFadeDirection.TOP || direction == GlassFadeDirection.BOTTOM
                    ? boundsHeight
                    : boundsWidth;
            // Built at full resolution (downsample 1), so the node needs no scale.
            gradientPaint.setShader(createGradient(
                overlayOnlyRange,
                directionSize,
                overlayOnlyRange.marginEnd,
                overlayOnlyColor,
                1
            ));

            overlayNode.setPosition(0, 0, boundsWidth, boundsHeight);
            final RecordingCanvas canvas = overlayNode.beginRecording();
            canvas.drawRect(0f, 0f, boundsWidth, boundsHeight, gradientPaint);
            overlayNode.endRecording();
            // The shader is removed from the reusable paint once the rect has been recorded.
            gradientPaint.setShader(null);

            overlayOnlyDirty = false;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRenderNode(overlayNode);
        }

        @Override
        public void discard() {
            overlayNode.discardDisplayList();
        }

        @Override
        public boolean hasDisplayList() {
            return overlayNode.hasDisplayList();
        }

        @Override
        public void setAlpha(float alpha) {
            // Alpha is a node property, so changing it needs no new recording.
            overlayNode.setAlpha(alpha);
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    public final class ImplSdk31 extends Impl {
        private final RenderNode contentNode = RenderNodeFactory.createRenderNode("glass-fade-content");
        private final RenderNode overlayNode = RenderNodeFactory.createRenderNode("glass-fade-overlay");

        private final Paint maskPaint = new Paint();
        private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix maskMatrix = new Matrix();
        private Shader maskShader;

        private int shaderWidth = -1;
        private int shaderHeight = -1;
        private int shaderDownsample;

        public ImplSdk31() {
            super();

            maskPaint.setBlendMode(BlendMode.DST_IN);
        }

        @Override
        public void buildDisplayList(Rect bounds, RectF boundsRelativeRoot) {
            final boolean drawDownsampled = canDrawDownsampled();
            // Content is recorded in grid cells of this size; the left and top edges below are
            // aligned to the source grid and moved out by one extra cell.
            final int downsample = drawDownsampled ? downsampledSource.getDownsample() : 1;
            final float left = drawDownsampled
                    ? alignDownsampleOrigin(
                        boundsRelativeRoot.left,
                        downsampledSource.getDownsampleOffsetX(),
                            downsample) - downsample
                    : boundsRelativeRoot.left;
            final float top = drawDownsampled
                    ? alignDownsampleOrigin(
                        boundsRelativeRoot.top,
                        downsampledSource.getDownsampleOffsetY(),
                            downsample) - downsample
                    : boundsRelativeRoot.top;
            // Negative or zero shift from the bounds' origin to the aligned origin. Example: root
            // left 23, grid offset 2, downsample 4 gives aligned 22, then 18, so offsetX is -5.
            final float offsetX = left - boundsRelativeRoot.left;
            final float offsetY = top - boundsRelativeRoot.top;
            // Covers from the aligned edge to the right edge plus one cell; continuing the example
            // with right 123, ceil(105/4)=27, plus 1 gives 28 cells, which reach x=130.
            final int contentWidth = (int) Math.ceil((boundsRelativeRoot.right - left) / downsample) + (drawDownsampled ? 1 : 0);
            final int contentHeight = (int) Math.ceil((boundsRelativeRoot.bottom - top) / downsample) + (drawDownsampled ? 1 : 0);
            final int overlayWidth = (int) Math.ceil((float) bounds.width() / downsample);
            final int overlayHeight = (int) Math.ceil((float) bounds.height() / downsample);

            // Gradients and the overlay node depend only on size, direction, ranges, colors and
            // downsample, so they are rebuilt only when one of those changed.
            if (shaderDirty || shaderWidth != bounds.width() || shaderHeight != bounds.height() || shaderDownsample != downsample) {
                final float directionSize = direction == GlassFadeDirection.TOP || direction == GlassFadeDirection.BOTTOM
                        ? bounds.height()
                        : bounds.width();
                maskShader = createGradient(maskRange, directionSize, maskRange.marginEnd, 0xFFFFFFFF, downsample);
                maskPaint.setShader(maskShader);
                final Shader overlayShader = createGradient(overlayRange, directionSize, overlayRange.marginEnd, overlayColor, downsample);

                // The overlay sits at the bounds' origin with no grid shift, and is recorded in
                // cell units and then scaled back up by the downsample factor.
                overlayNode.setPosition(0, 0, overlayWidth, overlayHeight);
                overlayNode.setPivotX(0f);
                overlayNode.setPivotY(0f);
                overlayNode.setScaleX(downsample);
                overlayNode.setScaleY(downsample);
                gradientPaint.setShader(overlayShader);
                final RecordingCanvas overlayCanvas = overlayNode.beginRecording();
                overlayCanvas.drawRect(0f, 0f, overlayWidth, overlayHeight, gradientPaint);
                overlayNode.endRecording();
                gradientPaint.setShader(null);

                shaderWidth = bounds.width();
                shaderHeight = bounds.height();
                shaderDownsample = downsample;
            }
            // The mask gradient is measured from the bounds, while the content node starts at the
            // aligned edge; moving it by -offset/downsample cells lines them up, e.g. +1.25 cells
            // for offset -5 and downsample 4.
            maskMatrix.setTranslate(-offsetX / downsample, -offsetY / downsample);
            maskShader.setLocalMatrix(maskMatrix);

            // Recorded at cell size, scaled up around (0,0), then translated so that its origin
            // lands at the aligned edge.
            contentNode.setPosition(0, 0, contentWidth, contentHeight);
            contentNode.setPivotX(0f);
            contentNode.setPivotY(0f);
            contentNode.setScaleX(downsample);
            contentNode.setScaleY(downsample);
            contentNode.setTranslationX(offsetX);
            contentNode.setTranslationY(offsetY);

            final RecordingCanvas canvas = contentNode.beginRecording();
            // The isolated layer keeps DST_IN from touching anything outside this node; restore
            // composites it.
            canvas.saveLayer(0, 0, contentWidth, contentHeight, null);
            canvas.drawColor(0xFF000000 | (overlayColor & 0xFFFFFF));
            if (drawDownsampled) {
                // The downsampled source draws already in cell units, starting at the aligned
                // origin.
                downsampledSource.drawDownsampled(canvas, boundsRelativeRoot, downsample, left, top);
            } else {
                // The fallback shifts the canvas so the source paints in its own coordinates at
                // full scale.
                canvas.save();
                canvas.translate(-boundsRelativeRoot.left, -boundsRelativeRoot.top);
                source.draw(canvas, boundsRelativeRoot.left, boundsRelativeRoot.top, boundsRelativeRoot.right, boundsRelativeRoot.bottom);
                canvas.restore();
            }
            canvas.drawRect(0f, 0f, contentWidth, contentHeight, maskPaint);
            canvas.restore();
            contentNode.endRecording();

            // The content node is re-recorded on every build, because the source content can
            // change even when the shaders have not.
            shaderDirty = false;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRenderNode(contentNode);
            canvas.drawRenderNode(overlayNode);
        }

        @Override
        public void discard() {
            contentNode.discardDisplayList();
            overlayNode.discardDisplayList();
            shaderWidth = -1;
        }

        @Override
        public boolean hasDisplayList() {
            // Both nodes are needed for a complete frame, so a missing one reports no display
            // list.
            return contentNode.hasDisplayList() && overlayNode.hasDisplayList();
        }

        @Override
        public void setAlpha(float alpha) {
            contentNode.setAlpha(alpha);
            overlayNode.setAlpha(alpha);
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    public final class ImplSdk33 extends Impl {
        /**
         * The shader composites the content over the opaque background, scales the result by the
         * mask's alpha, and draws the overlay over that; shader_offset moves the mask and overlay
         * lookups from the node's grid-aligned coordinates onto the bounds.
         */
        private static final String AGSL_SOURCE =
            "uniform shader content;\n" +
            "uniform shader alphaMask;\n" +
            "uniform shader overlay;\n" +
            "uniform float4 background_color_premultiplied;\n" +
            "uniform float2 shader_offset;\n" +
            "half4 main(float2 coord) {\n" +
            "    half4 source = content.eval(coord);\n" +
            "    half4 background = half4(background_color_premultiplied);\n" +
            "    half4 base = source + background * (1.0 - source.a);\n" +
            "    float2 shaderCoord = coord + shader_offset;\n" +
            "    base *= alphaMask.eval(shaderCoord).a;\n" +
            "    half4 top = overlay.eval(shaderCoord);\n" +
            "    return top + base * (1.0 - top.a);\n" +
            "}";

        private final RenderNode contentNode = RenderNodeFactory.createRenderNode("glass-fade-content");
        private final RuntimeShader runtimeShader = RuntimeShaderFactory.createShader(AGSL_SOURCE);
        private int shaderWidth = -1;
        private int shaderHeight = -1;
        private int shaderDownsample;
        /**
         * Effects cached per grid phase, each stored with the shader offset it was created with;
         * it is sized downsample squared.
         */
        private RenderEffect[] effectPool;
        private float[] effectPoolOffsetX;
        private float[] effectPoolOffsetY;

        private ImplSdk33() {
            super();
        }

        @Override
        public void buildDisplayList(Rect bounds, RectF boundsRelativeRoot) {
            final boolean drawDownsampled = canDrawDownsampled();
            final int downsample = drawDownsampled ? downsampledSource.getDownsample() : 1;
            final float left = drawDownsampled
                    ? alignDownsampleOrigin(
                        boundsRelativeRoot.left,
                        downsampledSource.getDownsampleOffsetX(),
                            downsample) - downsample
                    : boundsRelativeRoot.left;
            final float top = drawDownsampled
                    ? alignDownsampleOrigin(
                        boundsRelativeRoot.top,
                        downsampledSource.getDownsampleOffsetY(),
                            downsample) - downsample
                    : boundsRelativeRoot.top;
            final float offsetX = left - boundsRelativeRoot.left;
            final float offsetY = top - boundsRelativeRoot.top;
            final int contentWidth = (int) Math.ceil((boundsRelativeRoot.right - left) / downsample) + (drawDownsampled ? 1 : 0);
            final int contentHeight = (int) Math.ceil((boundsRelativeRoot.bottom - top) / downsample) + (drawDownsampled ? 1 : 0);

            if (shaderDirty || shaderWidth != bounds.width() || shaderHeight != bounds.height() || shaderDownsample != downsample) {
                final float directionSize = direction == GlassFadeDirection.TOP || direction == GlassFadeDirection.BOTTOM
                        ? bounds.height()
                        : bounds.width();
                // These inputs are set only when something they depend on changed; the offset
                // uniform is set later, for each effect.
                runtimeShader.setInputShader("alphaMask", createGradient(maskRange, directionSize, maskRange.marginEnd, 0xFFFFFFFF, downsample));
                runtimeShader.setInputShader("overlay", createGradient(overlayRange, directionSize, overlayRange.marginEnd, overlayColor, downsample));
                // Alpha 1 makes the color opaque, so its RGB already equals the premultiplied
                // value the shader expects.
                runtimeShader.setFloatUniform(
                    "background_color_premultiplied",
                    Color.red(overlayColor) / 255f,
                    Color.green(overlayColor) / 255f,
                    Color.blue(overlayColor) / 255f,
                    1f
                );
                shaderWidth = bounds.width();
                shaderHeight = bounds.height();
                shaderDownsample = downsample;

                // A rebuild clears every cached effect so that none made from the old inputs is
                // reused; the arrays are reallocated only when the downsample changes.
                final int downsampleSpace = downsample * downsample;
                if (effectPool == null || effectPool.length != downsampleSpace) {
                    effectPool = new RenderEffect[downsampleSpace];
                    effectPoolOffsetX = new float[downsampleSpace];
                    effectPoolOffsetY = new float[downsampleSpace];
                } else {
                    Arrays.fill(effectPool, null);
                }
            }

            // One cached effect per sub-pixel phase of the downsample grid
            final int effectPoolIndex = (drawDownsampled
                    ? Math.floorMod(downsampledSource.getDownsampleOffsetX(), downsample)
                    : 0) + downsample * (drawDownsampled
                        ? Math.floorMod(downsampledSource.getDownsampleOffsetY(), downsample)
                        : 0);
            final float shaderOffsetX = offsetX / downsample;
            final float shaderOffsetY = offsetY / downsample;
            RenderEffect effect = effectPool[effectPoolIndex];
            // A cached effect is reused only if it was created with this exact offset; otherwise
            // the uniform is set and a new effect replaces it.
            if (effect == null || effectPoolOffsetX[effectPoolIndex] != shaderOffsetX || effectPoolOffsetY[effectPoolIndex] != shaderOffsetY) {
                runtimeShader.setFloatUniform("shader_offset", shaderOffsetX, shaderOffsetY);
                effect = RenderEffect.createRuntimeShaderEffect(runtimeShader, "content");
                effectPool[effectPoolIndex] = effect;
                effectPoolOffsetX[effectPoolIndex] = shaderOffsetX;
                effectPoolOffsetY[effectPoolIndex] = shaderOffsetY;
            }
            // Same placement as the S path: cell-sized, scaled up around the origin and shifted to
            // the aligned edge.
            contentNode.setPosition(0, 0, contentWidth, contentHeight);
            contentNode.setPivotX(0f);
            contentNode.setPivotY(0f);
            contentNode.setScaleX(downsample);
            contentNode.setScaleY(downsample);
            contentNode.setTranslationX(offsetX);
            contentNode.setTranslationY(offsetY);

            final RecordingCanvas canvas = contentNode.beginRecording();
            if (drawDownsampled) {
                downsampledSource.drawDownsampled(canvas, boundsRelativeRoot, downsample, left, top);
            } else {
                canvas.save();
                canvas.translate(-boundsRelativeRoot.left, -boundsRelativeRoot.top);
                source.draw(canvas, boundsRelativeRoot.left, boundsRelativeRoot.top, boundsRelativeRoot.right, boundsRelativeRoot.bottom);
                canvas.restore();
            }
            contentNode.endRecording();
            // The effect is set after recording; it is the effect chosen for the current grid
            // phase and offset.
            contentNode.setRenderEffect(effect);

            shaderDirty = false;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRenderNode(contentNode);
        }

        @Override
        public void discard() {
            contentNode.discardDisplayList();
            // Resetting the cached width forces new shader inputs and a cleared effect pool on the
            // next build.
            shaderWidth = -1;
        }

        @Override
        public boolean hasDisplayList() {
            return contentNode.hasDisplayList();
        }

        @Override
        public void setAlpha(float alpha) {
            contentNode.setAlpha(alpha);
        }
    }

    /**
     * A source that can draw into grid cells: the downsample must be positive to be used, the
     * offsets give the grid phase in source coordinates, and drawDownsampled receives a canvas in
     * cell units plus the aligned origin.
     */
    public interface GlassFadeDownsampledSource {
        int getDownsample();
        int getDownsampleOffsetX();
        int getDownsampleOffsetY();
        boolean isDownsampledSourceSupported();
        void drawDownsampled(@NonNull Canvas canvas, @NonNull RectF bounds, int downsample, float originX, float originY);
    }
}
