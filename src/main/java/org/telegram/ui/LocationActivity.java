package org.telegram.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The map of a chat's shared and live locations. Only the live-location entries and the handler of
 * their avatar images (LiveLocationImageDelegate) are written yet; nothing opens this screen so far.
 */
public class LocationActivity extends BaseFragment {

    /** One peer sharing its live location: the message carrying it and the avatar its marker shows. */
    public static class LiveLocation {
        public long id;
        public TLRPC.Message object;
        public TLRPC.User user;
        public TLRPC.Chat chat;
        public Bitmap avatar;
    }

    public LocationActivity(Bundle args) {
        super(args);
    }

    /**
     * A live location's avatar finished loading: its full image (not the thumb) becomes the marker's
     * picture and the map is drawn again.
     */
    public static void onLiveLocationImageSet(LocationActivity activity, LiveLocation location, ImageReceiver imageReceiver, boolean imageSet, boolean thumb, boolean memCache) {
        if (!imageSet || thumb) {
            return;
        }
        location.avatar = imageReceiver.getBitmap();
        if (activity.fragmentView != null) {
            activity.fragmentView.invalidate();
        }
    }
}
