/*
 * Draws the frosted-glass decoration of the QR panels using static paints, matrices, arrays and
 * bitmaps that are reused as scratch state across calls. drawSheen and drawSheenRound stretch one
 * 1x64 alpha ramp over at most the top 40dp of a panel. drawRim builds the per-rim sweep gradients
 * once in ensureRims and bakes a minimal rim bitmap per rim, radius and size into rimBakes. It
 * then stretches that bitmap nine-patch style onto the panel.
 */
package org.telegram.ui.QrShare;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;

/**
 * Frosted-glass panel treatment shared by the QR screens: a vertical sheen, white fading to clear
 * down the panel, and a baked rim drawn around rounded panels.
 */
public final class QrGlass {

    // ---- Machined rim -------------------------------------------------------

    /** Rim style index for the large card. */
    public static final int RIM_BIG = 0;

    private static final float SHEEN_DP = 40f;

    private static final Paint sheenPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Paint sheenRoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final RectF sheenDst = new RectF();
    private static final Matrix sheenMatrix = new Matrix();
    private static final SweepGradient[] rimSweeps = new SweepGradient[4];
    private static BitmapShader sheenShader;
    private static Bitmap sheenRamp;
    private static int rimVersion = -1;

    private QrGlass() {}

    /**
     * The control fill colour: pure white at the tuned alpha, so it follows the surface behind it.
     */
    public static int controlFill() {
        // RimTune.v[3] is read as a percent: for example 40 gives (int)(102 + 0.5) = 102 = 0x66 as
        // alpha, so the colour is 0x66ffffff.
        return (int) (RimTune.v[3] * 255f / 100f + 0.5f) << 24 | 0xffffff;
    }

    // ---- Vertical sheen -----------------------------------------------------

    /** Top gloss: white fading to clear over the top 40dp of the panel. */
    public static void drawSheen(Canvas canvas, RectF panel, boolean dark, float panelAlpha) {
        sheenDst.set(panel.left, panel.top, panel.right, panel.top + Math.min(panel.height(), AndroidUtilities.dp(SHEEN_DP)));
        sheenPaint.setAlpha(sheenAlpha(dark, panelAlpha));
        canvas.drawBitmap(sheenRamp(), null, sheenDst, sheenPaint);
    }

    /** The same gloss for rounded shapes, drawn through a shader that is created once and reused. */
    public static void drawSheenRound(Canvas canvas, RectF panel, float radius, boolean dark, float panelAlpha) {
        Bitmap ramp = sheenRamp();
        if (sheenShader == null) {
            sheenShader = new BitmapShader(ramp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            sheenRoundPaint.setShader(sheenShader);
        }
        // Maps the 1x64 ramp onto the panel width and the sheen height. CLAMP repeats the last,
        // faintest row below that height, so the rounded shape is filled down to its bottom.
        sheenMatrix.setScale(panel.width() / ramp.getWidth(), Math.min(panel.height(), AndroidUtilities.dp(SHEEN_DP)) / ramp.getHeight());
        sheenMatrix.postTranslate(panel.left, panel.top);
        sheenShader.setLocalMatrix(sheenMatrix);
        sheenRoundPaint.setAlpha(sheenAlpha(dark, panelAlpha));
        canvas.drawRoundRect(panel, radius, radius, sheenRoundPaint);
    }

    private static int sheenAlpha(boolean dark, float panelAlpha) {
        // Light panels get 0.3125 of the dark strength: at panelAlpha 1 that is (int)79.6875 = 79
        // against 255.
        return (int) (255f * clamp01(panelAlpha) * (dark ? 1f : 0.3125f));
    }

    private static Bitmap sheenRamp() {
        if (sheenRamp == null) {
            final int N = 64;
            final int[] pixels = new int[N];
            for (int i = 0; i < N; ++i) {
                // Pixel centres run top to bottom. Row 0 gets p = 0.9922 and alpha (int)(63.5 +
                // 0.5) = 64, and row 63 gets p = 0.0078 and alpha 1. The ramp itself therefore
                // peaks near a quarter opacity before the paint alpha applies.
                float p = 1f - (i + 0.5f) / N;
                pixels[i] = ((int) (p * 64f + 0.5f) << 24) | 0xffffff;
            }
            sheenRamp = Bitmap.createBitmap(pixels, 1, N, Bitmap.Config.ARGB_8888);
        }
        return sheenRamp;
    }

    // ---- Machined rim -------------------------------------------------------

    public static boolean drawRim(Canvas canvas, RectF panel, float radius, int rim, float panelAlpha) {
        // Returns false without drawing when QrRender.hasNodes() is false. Every other path
        // returns true, including when the panel is too faint or too small to draw anything.
        if (!QrRender.hasNodes()) return false;
        float alpha = clamp01(panelAlpha);
        if (alpha <= 0.004f) return true;
        ensureRims();
        float[] P = RimTune.g[rim];

        // Inset the panel by the tuned edge offset before laying out the rim.
        float ex = AndroidUtilities.dpf2(P[8]);
        float left = panel.left + ex, top = panel.top + ex, right = panel.right - ex, bottom = panel.bottom - ex;
        float w = right - left, h = bottom - top;
        if (w < 1f || h < 1f) return true;
        radius = Math.min(Math.max(0f, radius - ex), Math.min(w, h) / 2f);
        // pad leaves room outside the card for the outer stroke of width P[4] dp that bakeRim
        // draws. offset is the larger crescent shift, which widens each corner patch.
        int blur = (int) Math.ceil(AndroidUtilities.dpf2(P[4])), pad = blur + 2;
        float offset = Math.max(AndroidUtilities.dpf2(P[0]), AndroidUtilities.dpf2(P[2]));
        int patch = (int) Math.ceil(radius + offset) + 1;
        int bw = Math.round(w), bh = Math.round(h);
        // Nine-patch sizing: if a side is at least 2*patch+2, only that length is baked, and its
        // 2px middle is stretched at draw time. For example, radius 16 and offset 2 give patch 19
        // and stretchMinW 40, so a 300x200 panel bakes a 40x40 card plus padding.
        int stretchMinW = patch * 2 + 2;
        boolean centerX = bw >= stretchMinW, centerY = bh >= stretchMinW;
        if (centerX) bw = stretchMinW;
        if (centerY) bh = stretchMinW;
        // The key packs rim, radius in quarter pixels and the baked size, so panels that differ
        // only in stretched length share one bitmap.
        long key = ((long) rim << 56) ^ ((long) Math.round(radius * 4f) << 32) ^ ((long) bw << 16) ^ bh;
        Bitmap ring = rimBakes.get(key);
        if (ring == null) {
            ring = bakeRim(rim, radius, bw, bh, pad);
            rimBakes.put(key, ring);
        }
        float edge = pad;
        int ringW = ring.getWidth(), ringH = ring.getHeight(), nx = centerX ? 3 : 1, ny = centerY ? 3 : 1;
        int[] sx = rimSx, sy = rimSy;
        float[] dx = rimDx, dy = rimDy;
        // Source cuts 0, pad+patch, ringW-pad-patch and ringW map onto left-pad, left+patch,
        // right-patch and right+pad. The corner cells keep their baked size and only the middle
        // one stretches. Without stretching, one cell covers the panel plus pad.
        sx[0] = 0; dx[0] = left - edge;
        if (centerX) { sx[1] = pad + patch; sx[2] = ringW - pad - patch; dx[1] = left + patch; dx[2] = right - patch; }
        sx[nx] = ringW; dx[nx] = right + edge;
        sy[0] = 0; dy[0] = top - edge;
        if (centerY) { sy[1] = pad + patch; sy[2] = ringH - pad - patch; dy[1] = top + patch; dy[2] = bottom - patch; }
        sy[ny] = ringH; dy[ny] = bottom + edge;
        rimPaint.setAlpha((int) (255f * alpha));
        for (int j = 0; j < ny; ++j) {
            for (int i = 0; i < nx; ++i) {
                rimSrc.set(sx[i], sy[j], sx[i + 1], sy[j + 1]);
                rimDst.set(dx[i], dy[j], dx[i + 1], dy[j + 1]);
                canvas.drawBitmap(ring, rimSrc, rimDst, rimPaint);
            }
        }
        return true;
    }

    private static Bitmap bakeRim(int rim, float radius, int bw, int bh, int pad) {
        float[] P = RimTune.g[rim];
        Bitmap bmp = Bitmap.createBitmap(bw + 2 * pad, bh + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        RectF card = new RectF(pad, pad, pad + bw, pad + bh);
        // Outer stroke around the card, shaded by the rim's sweep gradient
        float gateSw = AndroidUtilities.dpf2(P[4]);
        if (gateSw > 0.05f) {
            Matrix lm = new Matrix();
            // Scaling x by width/height stretches the sweep's angles to the card's aspect around
            // the card centre, so the side and top/bottom alphas fall on the card's real sides.
            lm.setScale(card.width() / Math.max(1f, card.height()), 1);
            lm.postTranslate(card.centerX(), card.centerY());
            rimSweeps[rim].setLocalMatrix(lm);
            Paint sweep = new Paint(Paint.ANTI_ALIAS_FLAG);
            sweep.setStyle(Paint.Style.STROKE);
            sweep.setStrokeWidth(gateSw);
            sweep.setShader(rimSweeps[rim]);
            RectF sweepRect = new RectF(card);
            // The stroke is centred on a rect grown by half its width, so it lies wholly outside
            // the card and within pad.
            sweepRect.inset(-gateSw / 2f, -gateSw / 2f);
            c.drawRoundRect(sweepRect, gateSw / 2f + radius, gateSw / 2f + radius, sweep);
        }
        // Two filled crescents: the card outline minus a vertically offset copy
        Paint g = new Paint(Paint.ANTI_ALIAS_FLAG);
        g.setColor(Color.WHITE);
        Path outer = new Path(), inner = new Path();
        RectF field = new RectF();
        for (int piece = 0; piece < 2; ++piece) {
            // Piece 0 shifts the copy down by P[0] dp, leaving a crescent along the top edge at
            // P[1] percent alpha. Piece 1 shifts it up by P[2] dp for a bottom crescent at P[3]
            // percent. A near-zero strength or shift skips the piece.
            float dist = piece == 0 ? AndroidUtilities.dpf2(P[0]) : -AndroidUtilities.dpf2(P[2]);
            float strength = (piece == 0 ? P[1] : P[3]) / 100f;
            if (strength <= 0.004f || Math.abs(dist) < 0.1f) continue;
            outer.rewind();
            outer.addRoundRect(card, radius, radius, Path.Direction.CW);
            field.set(card);
            field.offset(0, dist);
            inner.rewind();
            inner.addRoundRect(field, radius, radius, Path.Direction.CW);
            c.save();
            QrRender.clipOut(c, inner);
            g.setAlpha(Math.round(255f * Math.min(1f, strength)));
            c.drawPath(outer, g);
            c.restore();
        }
        bmp.prepareToDraw();
        return bmp;
    }

    // ---- Caches -------------------------------------------------------------

    private static final HashMap<Long, Bitmap> rimBakes = new HashMap<>();
    private static final Paint rimPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Rect rimSrc = new Rect();
    private static final RectF rimDst = new RectF();
    private static final int[] rimSx = new int[4], rimSy = new int[4];
    private static final float[] rimDx = new float[4], rimDy = new float[4];

    private static void ensureRims() {
        if (rimVersion == 1) return;
        rimVersion = 1;
        rimBakes.clear();
        for (int i = 0; i < 4; ++i) {
            float[] P = RimTune.g[i];
            int[] sc = new int[73];
            float[] stops = new float[73];
            // 73 stops every 5 degrees close the circle, so stop 72 repeats stop 0. At 0 degrees k
            // is 1 and the alpha is P[5] percent. With a positive P[6], the alpha falls to the
            // P[12] base at 90 degrees and the P[11] base at 270 degrees.
            for (int t = 0; t <= 72; ++t) {
                double th = Math.toRadians(t * 5);
                float s = (float) Math.sin(th);
                float k = (float) Math.pow(Math.abs(Math.cos(th)), P[6]); // 1 at the left/right sides, 0 at top/bottom
                float g = (s < 0 ? P[11] : P[12]) / 100f;                 // base alpha: upper half / lower half
                float a = Math.max(0f, Math.min(1f, g + (P[5] / 100f - g) * k));
                sc[t] = ((int) (a * 255f + 0.5f)) << 24;
                stops[t] = t / 72f;
            }
            rimSweeps[i] = new SweepGradient(0, 0, sc, stops);
        }
    }

    private static float clamp01(float x) {
        return Math.max(0f, Math.min(1f, x));
    }
}
