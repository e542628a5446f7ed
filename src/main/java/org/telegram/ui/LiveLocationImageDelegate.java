/*
 * Bridges ImageReceiver callbacks for one live-location entry. The image-set callback goes to a
 * static LocationActivity handler together with the captured activity and LiveLocation. The bitmap
 * and animation-ready callbacks go to ImageReceiverNotifiers helpers instead.
 */
package org.telegram.ui;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;

public final class LiveLocationImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final LocationActivity activity;
    /**
     * Entry whose image this delegate reports on; being final, each delegate stays bound to one
     * entry.
     */
    public final LocationActivity.LiveLocation location;

    public LiveLocationImageDelegate(LocationActivity locationActivity, LocationActivity.LiveLocation liveLocation) {
        this.activity = locationActivity;
        this.location = liveLocation;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean imageSet, boolean thumb, boolean memCache) {
        LocationActivity.onLiveLocationImageSet(this.activity, this.location, imageReceiver, imageSet, thumb, memCache);
    }

    @Override
    public void didSetImageBitmap(int type, String key, Drawable drawable) {
        ImageReceiverNotifiers.notifyImageDrawn(this, type, key, drawable);
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverNotifiers.notifyImageSet(this, imageReceiver);
    }
}
