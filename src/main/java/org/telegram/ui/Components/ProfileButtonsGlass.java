/*
 * Supplies three glass background factories for profile buttons (actions, header and menu), all
 * linked to the same weak lists of views and drawables. The inner Source blends a colour-filtered
 * photo capture (API 31 and up), a flat or gradient button fill and, for header and menu, a
 * settings-driven blur, weighted by photoProgress and simpleProgress. The setters store a value,
 * update the capture filter when relevant and call invalidate, which refreshes every linked
 * drawable and view. SettingsSource picks the blur style from the current glass settings on every
 * call.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.cache2.WeakRefList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;
import org.telegram.utils.glass.BaseFragmentSimpleGlass;
import org.telegram.utils.glass.GlassCaptureSourceCanvas;
import org.telegram.utils.glass.GlassEngine;
import org.telegram.utils.glass.GlassSettings;
import org.telegram.utils.glass.fade.GlassFadeBlurredDrawable.GlassFadeDownsampledSource;
import org.telegram.utils.glass.source.GlassSource;
import org.telegram.utils.glass.source.GlassSourceCrossfade;

public final class ProfileButtonsGlass {

    /**
     * Shared by all three factories, so one invalidate call recolours every drawable and redraws
     * every view any of them created; entries are held weakly.
     */
    private final WeakRefList views = new WeakRefList();
    private final WeakRefList drawables = new WeakRefList();

    /**
     * Stays null below API 31 or when the fragment gives no capture canvas; kept as Object and
     * cast only inside the API 31 helpers.
     */
    @Nullable
    private final Object captureCanvas;
    @Nullable
    private final GlassSource photoSource;

    public final GlassSourceCrossfade menuSource;
    private final Source headerSource;
    private final Source actionsSource;

    private int buttonColor;
    private boolean hasColorById;
    private float photoProgress;
    private float simpleProgress;

    private static final float PHOTO_SATURATION = 0.65f;
    private static final float PHOTO_BRIGHTNESS = 0.5f;

    /**
     * IDENTITY is the unit matrix and PHOTO_MATRIX the fully applied photo look; setPhotoProgress
     * blends between them.
     */
    private static final float[] IDENTITY = new ColorMatrix().getArray();
    private static final float[] PHOTO_MATRIX;

    static {
        // Saturation is cut to 0.65 first and brightness then multiplied by 0.5, both folded into
        // one matrix.
        ColorMatrix colorMatrix = new ColorMatrix();
        AndroidUtilities.adjustSaturationColorMatrix(colorMatrix, PHOTO_SATURATION);
        AndroidUtilities.multiplyBrightnessColorMatrix(colorMatrix, PHOTO_BRIGHTNESS);
        PHOTO_MATRIX = colorMatrix.getArray();
    }

    public ProfileButtonsGlass(@NonNull GlassEngine glassEngine, @NonNull BaseFragmentSimpleGlass fragmentSimple) {
        if (Build.VERSION.SDK_INT >= 31) {
            fragmentSimple.setCaptureIgnoresBlurSetting(true);
            captureCanvas = fragmentSimple.getCaptureSourceCanvas();
            photoSource = captureCanvas != null ? getFilteredSource(captureCanvas) : null;
        } else {
            captureCanvas = null;
            photoSource = null;
        }

        // Actions get no simple source, so their Source ignores simpleProgress; the header fades
        // toward the fragment's settings-driven blur.
        actionsSource = new Source(null);
        headerSource = new Source(new SettingsSource(fragmentSimple.factory));

        actionsFactory = createFactory(glassEngine, actionsSource);
        headerFactory = createFactory(glassEngine, headerSource);
        headerFactory.setLiquidGlassEffectAllowed(true);

        // The menu crossfades between the header look and a settings source built on the
        // fragment's frosted factory.
        menuSource = new GlassSourceCrossfade(headerSource, new SettingsSource(fragmentSimple.frostedFactory));
        menuFactory = createFactory(glassEngine, menuSource);
        menuFactory.setLiquidGlassEffectAllowed(true);
    }

    private BlurredBackgroundDrawableViewFactory createFactory(GlassEngine engine, GlassSource source) {
        BlurredBackgroundDrawableViewFactory factory = new BlurredBackgroundDrawableViewFactory(source);
        factory.setGlassEngine(engine);
        factory.setLinkedViewsRef(views);
        factory.setLinkedDrawablesRef(drawables);
        return factory;
    }

    /**
     * Colours are recomputed on drawables before views are invalidated, so the next redraw picks
     * up the new values.
     */
    private void invalidate() {
        for (BlurredBackgroundDrawable drawable : (Iterable<BlurredBackgroundDrawable>) drawables) {
            drawable.updateColors();
        }

        for (View view : (Iterable<View>) views) {
            view.invalidate();
        }
    }

    @RequiresApi(api = 31)
    private static GlassSource getFilteredSource(Object captureSourceCanvas) {
        return ((GlassCaptureSourceCanvas) captureSourceCanvas).getSource(GlassCaptureSourceCanvas.SourceIndex.FROSTED_FILTERED);
    }

    @RequiresApi(31)
    private static void setFilter(Object captureSourceCanvas, @Nullable ColorMatrixColorFilter filter) {
        ((GlassCaptureSourceCanvas) captureSourceCanvas).setFilteredColorFilter(filter);
    }

    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * Repeated calls with the same pair return early and trigger no redraw.
     */
    public void setButtonColor(int color, boolean hasColor) {
        if (buttonColor == color && hasColorById == hasColor) {
            return;
        }

        buttonColor = color;
        hasColorById = hasColor;
        invalidate();
    }

    public void setPhotoProgress(float progress) {
        if (photoProgress == progress) {
            return;
        }

        photoProgress = progress;
        // At progress 0 the filter is cleared instead of set to an identity matrix; at 0.5 every
        // matrix entry sits halfway between IDENTITY and PHOTO_MATRIX.
        if (Build.VERSION.SDK_INT >= 31 && captureCanvas != null) {
            setFilter(captureCanvas, progress > 0f ? new ColorMatrixColorFilter(lerp(IDENTITY, PHOTO_MATRIX, progress)) : null);
        }
        invalidate();
    }

    public void setSimpleProgress(float progress) {
        if (simpleProgress == progress) {
            return;
        }

        simpleProgress = progress;
        invalidate();
    }

    /**
     * Blends entry by entry into a new array each call, so the static matrices are never modified.
     */
    private static float[] lerp(float[] from, float[] to, float lerp) {
        float[] out = new float[from.length];

        for (int i = 0; i < out.length; i++) {
            out[i] = AndroidUtilities.lerp(from[i], to[i], lerp);
        }

        return out;
    }

    public final BlurredBackgroundDrawableViewFactory actionsFactory;
    public final BlurredBackgroundDrawableViewFactory headerFactory;
    public final BlurredBackgroundDrawableViewFactory menuFactory;

    /**
     * Returns 0 for every colour, which is fully transparent in ARGB, so a drawable using it
     * paints no tint, stroke or shadow.
     */
    public static final BlurredBackgroundColorProvider NO_COLORS = new BlurredBackgroundColorProvider() {
        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public int getStrokeColorTop() {
            return 0;
        }

        @Override
        public int getStrokeColorBottom() {
            return 0;
        }

        @Override
        public int getShadowColor() {
            return 0;
        }
    };

    /**
     * Paints the button backdrop in layers: the filtered photo capture (or a black dim when it
     * cannot be drawn), then the button colour faded out by photoProgress, then the optional
     * simple source faded in by simpleProgress. At simpleProgress 1 only the simple source is
     * drawn.
     */
    public final class Source implements GlassSource, BlurredBackgroundDrawableViewFactory.DrawableOwner, GlassFadeDownsampledSource {

        @Nullable
        private final GlassSource simpleSource;

        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dimPaint = new Paint();

        /**
         * Cached gradient, rebuilt only when buttonColor or the radius changes.
         */
        private RadialGradient gradient;
        private int gradientColor;
        private float gradientRadius;

        private Source(@Nullable GlassSource source) {
            simpleSource = source;
        }

        /**
         * With hasColorById, fills a radial gradient centred on the rect with a radius of 65% of
         * its width, e.g. a 100 px button gets a 65 px radius running from buttonColor at 80%
         * alpha in the centre to full buttonColor at the rim; otherwise fills flat buttonColor.
         * padding grows the rect on all sides.
         */
        private void drawFill(Canvas canvas, float l, float t, float r, float b, float alpha, float padding) {
            if (hasColorById) {
                float width = r - l;
                float radius = Math.max(1, width * 0.65f);

                if (gradient == null || gradientColor != buttonColor || gradientRadius != radius) {
                    gradientColor = buttonColor;
                    gradientRadius = radius;
                    gradient = new RadialGradient(0, 0, radius, Theme.multAlpha(buttonColor, 0.8f), buttonColor, Shader.TileMode.CLAMP);
                }

                canvas.save();
                // The gradient is built around (0,0), so the canvas moves to the rect centre and
                // the rect is drawn in centre-relative coordinates, where (l - r) / 2 equals
                // -width / 2.
                canvas.translate((l + r) / 2, (t + b) / 2);

                fillPaint.setShader(gradient);
                // With a shader set, the paint's colour channels do not tint the fill; an opaque
                // black base is set and then its alpha lowered to the requested fade.
                fillPaint.setColor(0xFF_000000);
                fillPaint.setAlpha((int) (alpha * 255));

                canvas.drawRect(
                        (l - r) / 2 - padding,
                        (t - b) / 2 - padding,
                        width / 2 + padding,
                        (b - t) / 2 + padding,
                        fillPaint
                );

                canvas.restore();
            } else {
                fillPaint.setShader(null);
                fillPaint.setColor(Theme.multAlpha(buttonColor, alpha));
                canvas.drawRect(l - padding, t - padding, r + padding, b + padding, fillPaint);
            }
        }

        @Override
        public BlurredBackgroundDrawable createDrawable() {
            return new BlurredBackgroundDrawable(this);
        }

        @Nullable
        private GlassFadeDownsampledSource photoDownsampled() {
            return photoSource instanceof GlassFadeDownsampledSource ? (GlassFadeDownsampledSource) photoSource : null;
        }

        @Nullable
        private GlassFadeDownsampledSource simpleDownsampled() {
            return simpleSource instanceof GlassFadeDownsampledSource ? (GlassFadeDownsampledSource) simpleSource : null;
        }

        /**
         * Picks the source with the smaller downsample factor, that is the higher resolution; on a
         * tie the simple source wins.
         */
        private GlassFadeDownsampledSource finer() {
            GlassFadeDownsampledSource photo = photoDownsampled();
            GlassFadeDownsampledSource simple = simpleDownsampled();
            return simple != null && photo.getDownsample() >= simple.getDownsample() ? simple : photo;
        }

        @Override
        public int getDownsample() {
            return finer().getDownsample();
        }

        @Override
        public int getDownsampleOffsetX() {
            return finer().getDownsampleOffsetX();
        }

        @Override
        public int getDownsampleOffsetY() {
            return finer().getDownsampleOffsetY();
        }

        /**
         * Downsampled drawing is offered only when the photo source supports it with a factor
         * above 1, and the simple source, if present, supports it too.
         */
        @Override
        public boolean isDownsampledSourceSupported() {
            if (photoDownsampled() == null || !photoDownsampled().isDownsampledSourceSupported() || photoDownsampled().getDownsample() <= 1) {
                return false;
            }

            return simpleSource == null || simpleDownsampled() != null && simpleDownsampled().isDownsampledSourceSupported();
        }

        @Override
        public void drawDownsampled(@NonNull Canvas canvas, @NonNull RectF tempRect, int downsample, float dx, float dy) {
            // A Source without a simple source, such as actionsSource, treats simpleProgress as 0
            // and never draws that layer.
            float simpleProgress = simpleSource != null ? ProfileButtonsGlass.this.simpleProgress : 0;

            if (simpleProgress < 1) {
                photoDownsampled().drawDownsampled(canvas, tempRect, downsample, dx, dy);

                float alpha = 1 - photoProgress;
                if (alpha > 0) {
                    canvas.save();
                    // drawFill works in full-size coordinates, so the canvas is scaled down and
                    // shifted by the offsets; padding of 2 * downsample becomes 2 downsampled
                    // pixels, e.g. with downsample 4 a padding of 8 shrinks to 2 after the scale.
                    canvas.scale(1f / downsample, 1f / downsample);
                    canvas.translate(-dx, -dy);
                    drawFill(canvas, tempRect.left, tempRect.top, tempRect.right, tempRect.bottom, alpha, 2 * downsample);
                    canvas.restore();
                }
            }

            if (simpleProgress > 0) {
                if (simpleProgress < 1) {
                    // Between 0 and 1 the simple layer is composited at that alpha over the layers
                    // below; at exactly 1 no layer is needed because those lower layers were
                    // skipped.
                    canvas.saveLayerAlpha(null, (int) (simpleProgress * 255));
                }

                simpleDownsampled().drawDownsampled(canvas, tempRect, downsample, dx, dy);

                if (simpleProgress < 1) {
                    canvas.restore();
                }
            }
        }

        @Override
        public void draw(@NonNull Canvas canvas, float l, float t, float r, float b) {
            float simpleProgress = simpleSource != null ? ProfileButtonsGlass.this.simpleProgress : 0;

            if (simpleProgress < 1) {
                // The photo capture is drawn only on hardware-accelerated canvases; otherwise a
                // black rect at photoProgress * 0.5 alpha is drawn instead, e.g. 50% black at
                // progress 1, matching PHOTO_BRIGHTNESS.
                if (photoSource != null && canvas.isHardwareAccelerated()) {
                    photoSource.draw(canvas, l, t, r, b);
                } else if (photoProgress > 0) {
                    dimPaint.setColor(Theme.multAlpha(0xFF_000000, photoProgress * PHOTO_BRIGHTNESS));
                    canvas.drawRect(l, t, r, b, dimPaint);
                }

                // The colour fill fades out as the photo fades in: at photoProgress 0.3 it draws
                // at alpha 0.7, and at 1 it is skipped.
                float alpha = 1 - photoProgress;
                if (alpha > 0) {
                    drawFill(canvas, l, t, r, b, alpha, 0);
                }
            }

            if (simpleProgress > 0) {
                if (simpleProgress < 1) {
                    canvas.saveLayerAlpha(l, t, r, b, (int) (simpleProgress * 255));
                }

                simpleSource.draw(canvas, l, t, r, b);

                if (simpleProgress < 1) {
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Resolves the live source on every call from the current glass settings: the static source
     * when blur is off, the liquid source when liquid glass is on and the device runs API 33 or
     * newer, the frosted source otherwise. Settings changes therefore apply on the next draw with
     * no rebuild.
     */
    public static final class SettingsSource implements GlassSource, GlassFadeDownsampledSource {

        private final BlurredBackgroundDrawableViewFactory factory;

        private GlassSource current() {
            GlassSettings settings = GlassEngine.getCurrentGlassSettings();

            if (!settings.isBlurEnabled) {
                return factory.getStaticSource();
            }

            boolean isLiquidGlassEnabled = settings.isLiquidGlassEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            return isLiquidGlassEnabled ? factory.getSource() : factory.getFrostedSource();
        }

        private SettingsSource(BlurredBackgroundDrawableViewFactory factory) {
            this.factory = factory;
        }

        @Override
        public void draw(@NonNull Canvas canvas, float l, float t, float r, float b) {
            current().draw(canvas, l, t, r, b);
        }

        @Override
        public boolean isDownsampledSourceSupported() {
            GlassSource source = current();
            return source instanceof GlassFadeDownsampledSource && ((GlassFadeDownsampledSource) source).isDownsampledSourceSupported();
        }

        /**
         * These casts presume current() resolves to a downsampled source, as checked by
         * isDownsampledSourceSupported under the same settings.
         */
        @Override
        public int getDownsample() {
            return ((GlassFadeDownsampledSource) current()).getDownsample();
        }

        @Override
        public int getDownsampleOffsetX() {
            return ((GlassFadeDownsampledSource) current()).getDownsampleOffsetX();
        }

        @Override
        public int getDownsampleOffsetY() {
            return ((GlassFadeDownsampledSource) current()).getDownsampleOffsetY();
        }

        @Override
        public void drawDownsampled(@NonNull Canvas canvas, @NonNull RectF tempRect, int downsample, float dx, float dy) {
            ((GlassFadeDownsampledSource) current()).drawDownsampled(canvas, tempRect, downsample, dx, dy);
        }
    }
}
