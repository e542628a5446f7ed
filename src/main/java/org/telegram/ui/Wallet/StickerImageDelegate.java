/*
 * Sends the ImageReceiver delegate callbacks for one WalletGiftStickers.Sticker to their handlers.
 * Image-set notifications go to Sticker.onImageChanged along with the sticker kept at
 * construction. The bitmap and animation-ready callbacks go to ImageReceiverBridge, with this
 * delegate as the first argument.
 */
package org.telegram.ui.Wallet;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverBridge;

public final class StickerImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final WalletGiftStickers.Sticker sticker;

    public StickerImageDelegate(WalletGiftStickers.Sticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        // The receiver and all three flags pass through unchanged.
        WalletGiftStickers.Sticker.onImageChanged(sticker, imageReceiver, set, thumb, memCache);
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
