/*
 * Draws a QR code as rounded dots with its three finder marks, leaving the middle free for a logo
 * when the error correction can afford it. A code is built once (build) and then shown by a layer,
 * which can assemble it with a short intro: the dots grow in from the middle outward.
 */
package org.telegram.ui.QrShare;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.SharedConfig;

import java.util.HashMap;

public class QrCodeLayer {

    /** Length of the assembling intro in ms. */
    private static final long INTRO_MS = 700;

    /** A built code: its module grid, the free middle for a logo, and the background it is drawn on. */
    public static final class Code {
        final boolean[][] modules;
        final int count;
        /** Modules on each side of the free middle square (0: no logo room). */
        final int logoModules;
        /** Share of a module cell that a dot fills. */
        final float dotScale;
        final Drawable background;

        Code(boolean[][] modules, int logoModules, float dotScale, Drawable background) {
            this.modules = modules;
            this.count = modules.length;
            this.logoModules = logoModules;
            this.dotScale = dotScale;
            this.background = background;
        }
    }

    /**
     * Encodes text at the level (H leaves a fifth of the width free for a logo, Q a tenth, lower
     * levels none). sizePx is the size the code is meant to be shown at, dotScale the share of each cell its
     * dot fills, background what is drawn under the code. Null when the text can't be encoded.
     */
    public static Code build(String text, int sizePx, ErrorCorrectionLevel level, float dotScale, Drawable background) {
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            QRCode qr = Encoder.encode(text, level, hints);
            ByteMatrix matrix = qr.getMatrix();
            int n = matrix.getWidth();
            boolean[][] modules = new boolean[n][n];
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) modules[y][x] = matrix.get(x, y) == 1;
            }
            float share = level == ErrorCorrectionLevel.H ? 0.2f : level == ErrorCorrectionLevel.Q ? 0.1f : 0f;
            int logo = (int) (n * share);
            if (logo > 0 && logo % 2 != n % 2) logo++;
            return new Code(modules, logo, Math.max(0.1f, Math.min(1f, dotScale)), background);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** Share of the code's width left free in the middle for a logo; 0 when there is no room. */
    public static float logoShare(Code code) {
        return code == null || code.count == 0 ? 0f : (float) code.logoModules / code.count;
    }

    /** The assembling intro plays (system animations are on). */
    public static boolean introPlays() {
        return SharedConfig.animationsEnabled();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Code code;
    private long introStart;
    private float buildOverride = -1f;

    public void setColor(int color) {
        paint.setColor(color);
    }

    /** Shows the code, assembling it with the intro when that plays. */
    public void assemble(Code code) {
        this.code = code;
        introStart = SystemClock.elapsedRealtime();
        buildOverride = -1f;
    }

    /**
     * Starts the intro from the given progress (0: nothing built yet) at this moment; a negative
     * value goes back to the plain intro timing.
     */
    public void setBuildOverride(float progress) {
        buildOverride = progress;
        introStart = SystemClock.elapsedRealtime();
    }

    /** How far the code is built, 0..1. */
    private float buildProgress() {
        if (!introPlays()) return 1f;
        float from = buildOverride >= 0 ? Math.min(1f, buildOverride) : 0f;
        float t = (SystemClock.elapsedRealtime() - introStart) / (float) INTRO_MS;
        return Math.min(1f, from + (1f - from) * Math.max(0f, t));
    }

    public boolean isAnimating() {
        return code != null && buildProgress() < 1f;
    }

    /** Draws the code in the square of the given size with its top-left corner at (x, y). */
    public void draw(Canvas canvas, float x, float y, float size) {
        Code c = code;
        if (c == null || size <= 0) return;
        if (c.background != null) {
            c.background.setBounds((int) x, (int) y, (int) (x + size), (int) (y + size));
            c.background.draw(canvas);
        }
        int n = c.count;
        float cell = size / n;
        float progress = buildProgress();
        float center = (n - 1) / 2f;
        float maxDist = center * 1.4143f;
        int logoFrom = (n - c.logoModules) / 2, logoTo = logoFrom + c.logoModules;
        for (int my = 0; my < n; my++) {
            for (int mx = 0; mx < n; mx++) {
                if (!c.modules[my][mx] || inFinder(mx, my, n)) continue;
                if (c.logoModules > 0 && mx >= logoFrom && mx < logoTo && my >= logoFrom && my < logoTo) continue;
                // Dots nearer the middle appear first; each grows over a third of the intro.
                float dist = (float) Math.hypot(mx - center, my - center) / maxDist;
                float k = Math.max(0f, Math.min(1f, (progress - dist * 0.66f) / 0.34f));
                if (k <= 0f) continue;
                float dot = cell * c.dotScale * k;
                float cx = x + (mx + 0.5f) * cell, cy = y + (my + 0.5f) * cell;
                rect.set(cx - dot / 2f, cy - dot / 2f, cx + dot / 2f, cy + dot / 2f);
                canvas.drawRoundRect(rect, dot / 3f, dot / 3f, paint);
            }
        }
        float alpha = Math.min(1f, progress * 2f);
        int oldAlpha = paint.getAlpha();
        paint.setAlpha((int) (oldAlpha * alpha));
        drawFinder(canvas, x, y, cell);
        drawFinder(canvas, x + (n - 7) * cell, y, cell);
        drawFinder(canvas, x, y + (n - 7) * cell, cell);
        paint.setAlpha(oldAlpha);
    }

    private static boolean inFinder(int mx, int my, int n) {
        return (mx < 7 && my < 7) || (mx >= n - 7 && my < 7) || (mx < 7 && my >= n - 7);
    }

    /** A finder mark: a rounded 7x7 ring with a rounded 3x3 square inside. */
    private void drawFinder(Canvas canvas, float x, float y, float cell) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell);
        rect.set(x + cell / 2f, y + cell / 2f, x + 6.5f * cell, y + 6.5f * cell);
        canvas.drawRoundRect(rect, cell * 2f, cell * 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        rect.set(x + 2 * cell, y + 2 * cell, x + 5 * cell, y + 5 * cell);
        canvas.drawRoundRect(rect, cell, cell, paint);
        paint.setStyle(style);
    }
}
