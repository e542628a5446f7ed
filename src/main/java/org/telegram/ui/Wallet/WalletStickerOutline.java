/*
 * Turns a SIZE × SIZE ARGB sprite into an outlined version and makes a blurred alpha shadow of it.
 * compose uses buffers from the caller: source pixels, output and scratch arrays of SIZE × SIZE in
 * row order, and a column buffer of lineBufferSize. It measures each pixel's distance to an opaque
 * one and paints a white rim up to RADIUS pixels wide under the sprite. covered tests whether a
 * frame has enough visible pixels, and queue lazily creates one shared background queue for this
 * work.
 */
package org.telegram.ui.Wallet;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.telegram.messenger.DispatchQueue;

// Adds a white outline rim around a square sticker frame and builds its
// blurred shadow. Pixel work only.

final class WalletStickerOutline {

    static final int SIZE = 288;
    static final int PADDING = 10;
    static final int RADIUS = 7;
    /**
     * Distances are capped at 8, so a squared sum of two is at most 128, the last index of RIM.
     */
    private static final int CAP = 8;

    // rim alpha by squared distance to the nearest opaque pixel
    private static final int[] RIM = new int[129];
    static {
        for (int i = 0; i < RIM.length; i++) {
            // Gives a soft edge: i = 0 → 255, i = 49 → 0.5 → 127, i = 64 → 0.
            double inside = Math.max(0, Math.min(1, RADIUS + 0.5 - Math.sqrt(i)));
            RIM[i] = (int) (inside * 255);
        }
    }

    private static DispatchQueue queue;

    public WalletStickerOutline() {}

    // Capped distance transform: horizontal run lengths to the nearest opaque
    // pixel (alpha >= 128), then a vertical search for the smallest squared
    // distance, mapped through RIM and composited under the original pixels.
    public static void compose(int[] original, int[] finalPixels, int[] squaredDistances, int[] column) {
        for (int y = 0; y < SIZE; y++) {
            int row = y * SIZE;
            int run = CAP;
            for (int x = 0; x < SIZE; x++) {
                // The left-to-right pass counts pixels since the last opaque one, reset to 0 on an
                // opaque pixel and capped at CAP.
                run = (original[row + x] >>> 24) >= 128 ? 0 : Math.min(run + 1, CAP);
                squaredDistances[row + x] = run;
            }
            run = CAP;
            for (int x = SIZE - 1; x >= 0; x--) {
                // The right-to-left pass finds opaque pixels by the zeros of the first pass and
                // keeps the smaller of the two horizontal distances.
                run = squaredDistances[row + x] == 0 ? 0 : Math.min(run + 1, CAP);
                if (run < squaredDistances[row + x]) {
                    squaredDistances[row + x] = run;
                }
            }
        }
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                column[y] = squaredDistances[y * SIZE + x];
            }
            for (int y = 0; y < SIZE; y++) {
                // Starting at 128 maps to RIM[128] = 0, so a pixel with no opaque pixel in reach
                // gets no rim.
                int best = RIM.length - 1;
                for (int dy = Math.max(0, y - CAP); dy <= Math.min(SIZE - 1, y + CAP); dy++) {
                    int difference = dy - y;
                    int candidate = column[dy] * column[dy] + difference * difference;
                    // Capped entries are skipped because their true distance is unknown.
                    if (candidate < best && column[dy] < CAP) {
                        best = candidate;
                    }
                }
                squaredDistances[y * SIZE + x] = RIM[best];
            }
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            // The rim alpha is at least the pixel's own alpha, so semi-transparent shape pixels
            // keep their coverage.
            finalPixels[i] = over(original[i], Math.max(squaredDistances[i], original[i] >>> 24));
        }
    }

    public static Bitmap shadow(int[] sprite) {
        Bitmap source = Bitmap.createBitmap(sprite, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // The sprite is scaled down and its alpha extracted, then drawn with a 24 px margin into
        // 176 = 128 + 48, so the blur is not clipped.
        Bitmap small = Bitmap.createScaledBitmap(source, 128, 128, true);
        Bitmap alpha = small.extractAlpha();
        Bitmap shadow = Bitmap.createBitmap(176, 176, Bitmap.Config.ALPHA_8);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(new BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL));
        new Canvas(shadow).drawBitmap(alpha, 24f, 24f, paint);
        // The intermediate bitmaps are recycled; the caller owns the returned shadow.
        source.recycle();
        small.recycle();
        alpha.recycle();
        return shadow;
    }

    public static int lineBufferSize() {
        return SIZE;
    }

    public static DispatchQueue queue() {
        // Created on the first call and shared after that; the check has no locking.
        if (queue == null) {
            queue = new DispatchQueue("walletStickerOutline");
        }
        return queue;
    }

    // true when enough of every seventh pixel is non-transparent
    public static boolean covered(int[] pixels) {
        int coverage = 0;
        for (int i = 0; i < SIZE * SIZE; i += 7) {
            if ((pixels[i] >>> 24) > 0) {
                coverage++;
            }
        }
        // The loop samples 11850 of the 82944 pixels; more than 592 non-transparent samples is
        // about 5%.
        return coverage > 592;
    }

    // composites the shape pixel over a white rim of the given alpha,
    // straight alpha in and out
    private static int over(int shape, int rim) {
        int shapeCoverage = shape >>> 24;
        if (shapeCoverage == 255) {
            return shape;
        }
        if (shapeCoverage == 0) {
            return rim << 24 | 0x00FFFFFF;
        }
        // water is the rim's share showing behind the shape; for shape alpha 128 and rim 255 it is
        // 127, so coverage becomes 255 and each channel is (c × 128 + 127 × 255) / 255.
        int water = rim * (255 - shapeCoverage) / 255;
        int coverage = shapeCoverage + water;
        int premultiplied = water * 255;
        int color = ((shape >> 16 & 255) * shapeCoverage + premultiplied) / coverage;
        color = color << 8 | ((shape >> 8 & 255) * shapeCoverage + premultiplied) / coverage;
        color = color << 8 | ((shape & 255) * shapeCoverage + premultiplied) / coverage;
        return color | coverage << 24;
    }
}
