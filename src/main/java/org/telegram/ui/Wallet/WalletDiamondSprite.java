/*
 * Draws the wallet diamond resource over two blurred black shadows and recolours it with a colour
 * matrix that rotates hue from a fixed reference colour toward the requested tint. Nothing is
 * drawn until setTint has run, because tintR starts at −1. The shadow bitmaps are built once from
 * the first instance's drawable at 84 px and are scaled to the bounds at draw time. Each tint
 * change builds a new ColorMatrixColorFilter and invalidates the drawable.
 */
package org.telegram.ui.Wallet;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

/**
 * Wallet diamond drawable with two blurred alpha shadows and a hue-rotating
 * tint. The shadow bitmaps are extracted once and shared by all instances.
 */
final class WalletDiamondSprite extends Drawable {
    private static final int SHADOW_SIZE = 84;
    /**
     * Limits the spread between the largest and smallest channel to 55% of the largest channel.
     */
    private static final float MAX_TINT_SATURATION = .55f;
    private static final float FOREIGN_TINT_CHROMA = .7f;
    /**
     * Reference colour, capped the same way, from which the hue rotation angle is measured; it is
     * computed on the first tint change.
     */
    private static float[] referenceTint;
    /**
     * Rec. 709 luminance weights for red, green and blue.
     */
    private static final float[] LUMA = new float[]{.2126f, .7152f, .0722f};
    private static Bitmap softShadow;
    private static Bitmap outlineShadow;
    /**
     * Positions that extractAlpha reports for each blurred bitmap relative to the unblurred one,
     * used as draw offsets.
     */
    private static final int[] softOffset = new int[2];
    private static final int[] outlineOffset = new int[2];

    private final Drawable diamond;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private float tintR = -1f;
    private float tintG;
    private float tintB;
    private int alpha = 255;
    private float shadowAlpha = 1f;

    public WalletDiamondSprite(int width, int height) {
        intrinsicWidth = width;
        intrinsicHeight = height;
        diamond = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.wallet_card_diamond).mutate();
        loadShadows(diamond);
    }

    private static float[] capSaturation(float red, float green, float blue) {
        float max = Math.max(red, Math.max(green, blue));
        // Saturation is the spread max − min; when it exceeds the cap, every channel is pulled
        // toward max by cap/saturation, so (1, 0, 0) becomes (1, .45, .45).
        float saturation = max - Math.min(red, Math.min(green, blue));
        float cap = MAX_TINT_SATURATION * max;
        if (saturation > cap) {
            float scale = cap / saturation;
            red = max + (red - max) * scale;
            green = max + (green - max) * scale;
            blue = max + (blue - max) * scale;
        }
        return new float[]{red, green, blue};
    }

    private static void loadShadows(Drawable diamond) {
        // Shadows are static, so only the first construction builds them.
        if (softShadow != null) {
            return;
        }
        Bitmap source = Bitmap.createBitmap(SHADOW_SIZE, SHADOW_SIZE, Bitmap.Config.ARGB_8888);
        diamond.setBounds(0, 0, SHADOW_SIZE, SHADOW_SIZE);
        diamond.draw(new Canvas(source));
        Paint extractPaint = new Paint();
        extractPaint.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL));
        softShadow = source.extractAlpha(extractPaint, softOffset);
        extractPaint.setMaskFilter(new BlurMaskFilter(4.5f, BlurMaskFilter.Blur.NORMAL));
        outlineShadow = source.extractAlpha(extractPaint, outlineOffset);
        source.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (alpha <= 0 || tintR < 0f) {
            return;
        }
        Rect bounds = getBounds();
        if (shadowAlpha > 0f) {
            // The shadow bitmaps are 84 px, so they are scaled to the current bounds.
            float sx = bounds.width() / (float) SHADOW_SIZE;
            float sy = bounds.height() / (float) SHADOW_SIZE;
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(sx, sy);
            shadowPaint.setColor(0xff000000);
            shadowPaint.setAlpha((int) (alpha * .35f * shadowAlpha));
            // Soft shadow at 35% alpha, shifted down 1dp in screen pixels, hence divided by the
            // canvas scale; the outline shadow follows at 55%.
            canvas.drawBitmap(softShadow, softOffset[0], softOffset[1] + AndroidUtilities.dp(1) / sy, shadowPaint);
            shadowPaint.setAlpha((int) (alpha * .55f * shadowAlpha));
            canvas.drawBitmap(outlineShadow, outlineOffset[0], outlineOffset[1], shadowPaint);
            canvas.restore();
        }
        diamond.setBounds(bounds);
        diamond.setAlpha(alpha);
        diamond.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public void setTint(float red, float green, float blue) {
        float[] capped = capSaturation(red, green, blue);
        red = capped[0];
        green = capped[1];
        blue = capped[2];
        // An unchanged tint skips rebuilding the filter.
        if (red == tintR && green == tintG && blue == tintB) {
            return;
        }
        tintR = red;
        tintG = green;
        tintB = blue;
        if (referenceTint == null) {
            referenceTint = capSaturation(0f, .47809f, 1f);
        }
        double s2 = Math.sqrt(2.0);
        double s3 = Math.sqrt(3.0);
        double s6 = Math.sqrt(6.0);
        // Both colours are projected onto the plane perpendicular to the grey axis; theta is the
        // signed angle between them and baseChroma is the ratio of their lengths.
        double sa1 = (referenceTint[0] - referenceTint[1]) / s2;
        double sa2 = (referenceTint[0] + referenceTint[1] - 2f * referenceTint[2]) / s6;
        double sb1 = (red - green) / s2;
        double sb2 = (red + green - 2f * blue) / s6;
        double theta = Math.IEEEremainder(Math.atan2(sb2, sb1) - Math.atan2(sa2, sa1), Math.PI * 2);
        double baseChroma = Math.hypot(sb1, sb2) / Math.hypot(sa1, sa2);
        // Chroma shrinks by up to 30% as |theta| nears 60° and by 30% beyond that: theta = 30°
        // gives a factor of .85.
        double amount = baseChroma * (1.0 + -.3f * Math.min(1.0, Math.abs(theta) / (Math.PI / 3)));
        double cosT = Math.cos(theta);
        double sinT = Math.sin(theta);

        double third = 1.0 / 3;
        // Rotation about the grey axis scaled by amount: the grey component, weight 1/3, passes
        // through unchanged.
        double d11 = (cosT - cosT * third) * amount + third;
        double d12 = third - cosT * amount * third;
        double rotationDifference = (sinT / s3) * amount;
        float[] m = new float[20];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                double value = i == j ? d11 : d12;
                if (j == (i + 1) % 3) {
                    value -= rotationDifference;
                } else if (j == (i + 2) % 3) {
                    value += rotationDifference;
                }
                // Fills the 3×3 colour part of the row-major 4×5 matrix, whose rows have a stride
                // of 5.
                m[i * 5 + j] = (float) value;
            }
        }
        // Keep each input channel's luminance unchanged by the hue rotation; alpha passes through.
        for (int i = 0; i < 3; i++) {
            // m[i], m[i + 5] and m[i + 10] form column i, and adding the same amount to that
            // column moves its weighted luminance to LUMA[i].
            float preservedLuminance = LUMA[0] * m[i] + LUMA[1] * m[i + 5] + LUMA[2] * m[i + 10];
            float add = LUMA[i] - preservedLuminance;
            for (int j = 0; j < 3; j++) {
                m[j * 5 + i] += add;
            }
        }
        m[18] = 1f;
        diamond.setColorFilter(new ColorMatrixColorFilter(m));
        invalidateSelf();
    }
}
