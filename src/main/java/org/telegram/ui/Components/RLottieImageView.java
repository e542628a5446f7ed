/*
 * An ImageView that shows an RLottieDrawable, centred at the drawable's own size.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

public class RLottieImageView extends ImageView {

    private RLottieDrawable drawable;

    public RLottieImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setAnimation(RLottieDrawable lottieDrawable) {
        if (drawable == lottieDrawable) return;
        drawable = lottieDrawable;
        setImageDrawable(lottieDrawable);
    }

    private boolean autoRepeat;

    public void setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
        if (drawable != null) {
            drawable.setAutoRepeat(repeat ? 1 : 0);
        }
    }

    /** Loads the animation in the raw resource at w by h dp. */
    public void setAnimation(int resId, int w, int h) {
        RLottieDrawable lottie = new RLottieDrawable(resId, String.valueOf(resId), org.telegram.messenger.AndroidUtilities.dp(w), org.telegram.messenger.AndroidUtilities.dp(h), false, null);
        lottie.setAutoRepeat(autoRepeat ? 1 : 0);
        setAnimation(lottie);
    }

    public RLottieDrawable getAnimatedDrawable() {
        return drawable;
    }

    public void playAnimation() {
        if (drawable != null) {
            drawable.start();
        }
    }

    public void stopAnimation() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    /** Inflated from a layout (the older settings page's theme button). */
    public RLottieImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
    }

    /** Loads the animation kept in the document's file (when it is downloaded) at w by h dp. */
    public void setAnimation(org.telegram.tgnet.TLRPC.Document document, int w, int h) {
        if (document == null) {
            return;
        }
        java.io.File file = org.telegram.messenger.FileLoader.getInstance(org.telegram.messenger.UserConfig.selectedAccount).getPathToAttach(document, true);
        if (!file.exists()) {
            return;
        }
        RLottieDrawable lottie = new RLottieDrawable(file, org.telegram.messenger.AndroidUtilities.dp(w), org.telegram.messenger.AndroidUtilities.dp(h));
        lottie.setAutoRepeat(autoRepeat ? 1 : 0);
        setAnimation(lottie);
    }
}
