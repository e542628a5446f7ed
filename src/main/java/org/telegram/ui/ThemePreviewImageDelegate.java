/*
 * Forwards image receiver callbacks for the theme preview screen. didSetImage passes the held
 * ThemePreviewActivity, the receiver and the three flags unchanged to
 * ThemePreviewActivity.onImageSet. The bitmap-set and animation-ready callbacks are delegated to
 * ImageReceiverBridge with this object.
 */
package org.telegram.ui;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverBridge;

public final class ThemePreviewImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final ThemePreviewActivity themeActivity;

    public ThemePreviewImageDelegate(ThemePreviewActivity themeActivity) {
        this.themeActivity = themeActivity;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        ThemePreviewActivity.onImageSet(this.themeActivity, imageReceiver, set, thumb, memCache);
    }

    @Override
    public void didSetImageBitmap(int type, String key, Drawable drawable) {
        ImageReceiverBridge.didSetImageBitmap(this, type, key, drawable);
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverBridge.onAnimationReady(this, imageReceiver);
    }
}
