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
}
