/*
 * One Lottie animation read from a file (plain JSON, or gzipped as the messenger's .tgs stickers
 * are), whose frames are drawn into bitmaps on demand. Made over the Lottie library
 * (com.airbnb.lottie), which renders in Java.
 */
package org.telegram.ui.Components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class RLottieNative {

    private LottieDrawable drawable;

    private RLottieNative(LottieComposition composition) {
        drawable = new LottieDrawable();
        drawable.setComposition(composition);
    }

    /** The animation in the file, or null when the file is missing or no animation. */
    public static RLottieNative createFromFile(String path) {
        try (InputStream raw = new BufferedInputStream(new FileInputStream(path))) {
            raw.mark(2);
            int b0 = raw.read(), b1 = raw.read();
            raw.reset();
            InputStream in = b0 == 0x1f && b1 == 0x8b ? new GZIPInputStream(raw) : raw;
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(in, path);
            return result.getValue() != null ? new RLottieNative(result.getValue()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the given frame scaled to the whole bitmap; clear erases the bitmap first, else the
     * frame is drawn over what it holds.
     */
    public void getFrame(int frame, Bitmap bitmap, boolean clear) {
        if (drawable == null) return;
        if (clear) bitmap.eraseColor(0);
        drawable.setFrame(frame);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
    }

    public void recycle() {
        if (drawable != null) {
            drawable.clearComposition();
            drawable = null;
        }
    }
}
