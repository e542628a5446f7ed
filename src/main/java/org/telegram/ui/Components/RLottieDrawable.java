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

    /**
     * Loads the animation in rawRes (name is its cache key) to draw it at w by h pixels;
     * colorReplacement holds pairs of colours (from, to) to recolour in every layer.
     */
    public RLottieDrawable(int rawRes, String name, int w, int h, boolean startDecode, int[] colorReplacement) {
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromRawResSync(ApplicationLoader.applicationContext, rawRes, name);
        if (result.getValue() != null) {
            LottieComposition composition = result.getValue();
            setComposition(composition);
            // scaled so that the intrinsic size is w by h
            Rect cb = composition.getBounds();
            if (cb.width() > 0 && cb.height() > 0) {
                setScale(Math.min(w / (float) cb.width(), h / (float) cb.height()));
            }
        } else if (result.getException() != null) {
            FileLog.e(result.getException());
        }
        if (colorReplacement != null) {
            for (int i = 0; i + 1 < colorReplacement.length; i += 2) {
                final int from = colorReplacement[i], to = colorReplacement[i + 1];
                addValueCallback(new com.airbnb.lottie.model.KeyPath("**"), com.airbnb.lottie.LottieProperty.COLOR,
                    frameInfo -> frameInfo.getStartValue() != null && (frameInfo.getStartValue() | 0xFF000000) == (from | 0xFF000000) ? (to | 0xFF000000) : frameInfo.getStartValue());
            }
        }
    }
}
