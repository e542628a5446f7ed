/*
 * A Lottie animation drawn at a fixed size, loaded from a raw resource. Made over the Lottie
 * library (com.airbnb.lottie), which plays the animation in Java.
 */
package org.telegram.ui.Components;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

public class RLottieDrawable extends LottieDrawable {

    private int customEndFrame = -1;
    private boolean playInDirectionOfCustomEndFrame;
    private int[] colorReplacement;

    /**
     * Loads the animation in rawRes (name is its cache key) to draw it at w by h pixels;
     * colorReplacement holds pairs of colours (from, to) to recolour in every layer.
     */
    public RLottieDrawable(int rawRes, String name, int w, int h, boolean startDecode, int[] colorReplacement) {
        this.width = w;
        this.height = h;
        load(rawRes, name, colorReplacement);
    }

    private final int width, height;

    private void load(int rawRes, String name, int[] colorReplacement) {
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromRawResSync(ApplicationLoader.applicationContext, rawRes, name);
        if (result.getValue() != null) {
            LottieComposition composition = result.getValue();
            setComposition(composition);
            // scaled so that the intrinsic size is w by h
            Rect cb = composition.getBounds();
            if (cb.width() > 0 && cb.height() > 0) {
                setScale(Math.min(width / (float) cb.width(), height / (float) cb.height()));
            }
        } else if (result.getException() != null) {
            FileLog.e(result.getException());
        }
        if (colorReplacement != null) {
            this.colorReplacement = colorReplacement;
            for (int i = 0; i + 1 < colorReplacement.length; i += 2) {
                final int from = colorReplacement[i], to = colorReplacement[i + 1];
                addValueCallback(new com.airbnb.lottie.model.KeyPath("**"), com.airbnb.lottie.LottieProperty.COLOR,
                    frameInfo -> frameInfo.getStartValue() != null && (frameInfo.getStartValue() | 0xFF000000) == (from | 0xFF000000) ? (to | 0xFF000000) : frameInfo.getStartValue());
            }
        }
    }

    /** Swaps in the animation of another raw resource (same size). */
    public void updateNativePtr(int rawRes, String name, int[] colorReplacement) {
        boolean running = isRunning();
        stop();
        load(rawRes, name, colorReplacement);
        if (running) start();
    }

    /** Whether the animation loaded and can draw frames. */
    public boolean canLoadFrames() {
        return getComposition() != null;
    }

    public void setCurrentFrame(int frame) {
        setCurrentFrame(frame, true, false);
    }

    /** Shows the frame (async and resetFrame only matter for decoders that prepare frames ahead). */
    public void setCurrentFrame(int frame, boolean async, boolean resetFrame) {
        if (getComposition() == null) return;
        setMinAndMaxFrame(0, (int) getComposition().getEndFrame());
        setFrame(frame);
    }

    /** The frame playing stops at; -1 plays to the end. */
    public void setCustomEndFrame(int frame) {
        customEndFrame = frame;
    }

    /** Plays backwards when the custom end frame lies before the current frame. */
    public void setPlayInDirectionOfCustomEndFrame(boolean value) {
        playInDirectionOfCustomEndFrame = value;
    }

    /** 1 repeats the animation endlessly; anything else plays it once. */
    public void setAutoRepeat(int value) {
        setRepeatCount(value == 1 ? android.animation.ValueAnimator.INFINITE : 0);
    }

    @Override
    public void start() {
        if (getComposition() == null) return;
        int current = getFrame();
        int last = (int) getComposition().getEndFrame();
        if (customEndFrame >= 0) {
            if (customEndFrame == current) return;
            // an end frame behind the current one is reached backwards, or else from the start
            if (customEndFrame < current && playInDirectionOfCustomEndFrame) {
                setMinAndMaxFrame(customEndFrame, current);
                setSpeed(-Math.abs(getSpeed()));
            } else if (customEndFrame < current) {
                setMinAndMaxFrame(0, customEndFrame);
                setFrame(0);
                setSpeed(Math.abs(getSpeed()));
            } else {
                setMinAndMaxFrame(current, customEndFrame);
                setSpeed(Math.abs(getSpeed()));
            }
        } else {
            setMinAndMaxFrame(0, last);
            setSpeed(Math.abs(getSpeed()));
        }
        resumeAnimation();
    }

    /** Starts again towards the (possibly new) end frame while running; false when not running. */
    public boolean restart() {
        if (!isRunning()) return false;
        pauseAnimation();
        start();
        return true;
    }

    /** The animation in rawRes at w by h pixels, cached under the resource's id. */
    public RLottieDrawable(int rawRes, int w, int h, boolean startDecode, int[] colorReplacement) {
        this(rawRes, String.valueOf(rawRes), w, h, startDecode, colorReplacement);
    }

    /** Shows the frame (async only matters for decoders that prepare frames ahead). */
    public void setCurrentFrame(int frame, boolean async) {
        setCurrentFrame(frame, async, false);
    }

    public int getCurrentFrame() {
        return getFrame();
    }

    /** The animation in a Lottie JSON file at w by h pixels. */
    public RLottieDrawable(java.io.File file, int w, int h) {
        this.width = w;
        this.height = h;
        try (java.io.InputStream in = openJson(file)) {
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(in, file.getAbsolutePath());
            if (result.getValue() != null) {
                setComposition(result.getValue());
                Rect cb = result.getValue().getBounds();
                if (cb.width() > 0 && cb.height() > 0) {
                    setScale(Math.min(width / (float) cb.width(), height / (float) cb.height()));
                }
            } else if (result.getException() != null) {
                FileLog.e(result.getException());
            }
        } catch (java.io.IOException e) {
            FileLog.e(e);
        }
    }

    /** The file's JSON, unpacked when it is gzip-packed (a .tgs sticker). */
    private static java.io.InputStream openJson(java.io.File file) throws java.io.IOException {
        java.io.BufferedInputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(file));
        try {
            in.mark(2);
            int b1 = in.read(), b2 = in.read();
            in.reset();
            return b1 == 0x1f && b2 == 0x8b ? new java.util.zip.GZIPInputStream(in) : in;
        } catch (java.io.IOException e) {
            in.close();
            throw e;
        }
    }

    private android.view.View masterParent;
    private Callback masterCallback;

    /** The view redrawn on each new frame. */
    public void setMasterParent(android.view.View view) {
        masterParent = view;
        setCallback(masterCallback = view == null ? null : new Callback() {
            @Override
            public void invalidateDrawable(@androidx.annotation.NonNull android.graphics.drawable.Drawable who) {
                if (masterParent != null) masterParent.invalidate();
            }

            @Override
            public void scheduleDrawable(@androidx.annotation.NonNull android.graphics.drawable.Drawable who, @androidx.annotation.NonNull Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(@androidx.annotation.NonNull android.graphics.drawable.Drawable who, @androidx.annotation.NonNull Runnable what) {
            }
        });
    }

    /** Stops playing and lets the animation go (it draws nothing afterwards). */
    public void recycle(boolean uiThread) {
        stop();
        clearComposition();
        masterParent = null;
        setCallback(null);
    }
}
