/*
 * Image receiver delegate for a single theme preview. It keeps the preview view, the chat theme
 * item and the wallpaper from construction. Whenever an image is set, it passes all three to
 * ThemeSmallPreviewView's static onPreviewImageSet, together with the receiver and its draw, set
 * and thumb flags. The animation-ready and bitmap callbacks go to ImageReceiverBridge with this
 * delegate as receiver.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverBridge;
import org.telegram.tgnet.TLRPC;

public final class ThemePreviewImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final ThemeSmallPreviewView previewView;
    public final ChatThemeBottomSheet.ChatThemeItem themeItem;
    /**
     * All three fields are final, so a different wallpaper or theme item needs a new delegate.
     */
    public final TLRPC.WallPaper wallPaper;

    public ThemePreviewImageDelegate(ThemeSmallPreviewView previewView, ChatThemeBottomSheet.ChatThemeItem themeItem, TLRPC.WallPaper wallPaper) {
        this.previewView = previewView;
        this.themeItem = themeItem;
        this.wallPaper = wallPaper;
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverBridge.onAnimationReady(this, imageReceiver);
    }

    @Override
    public void didSetImageBitmap(int what, String type, Drawable drawable) {
        ImageReceiverBridge.didSetImageBitmap(this, what, type, drawable);
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean draw, boolean set, boolean thumb) {
        ThemeSmallPreviewView.onPreviewImageSet(previewView, themeItem, wallPaper, imageReceiver, draw, set, thumb);
    }
}
