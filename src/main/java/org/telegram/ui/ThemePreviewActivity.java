package org.telegram.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.telegram.messenger.ImageReceiver;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The preview of a theme or a wallpaper. Only the handler of the wallpaper image
 * (ThemePreviewImageDelegate) is written yet; nothing opens this screen so far.
 */
public class ThemePreviewActivity extends BaseFragment {

    /** The wallpaper as loaded, shown behind the preview's messages. */
    public Bitmap wallpaperBitmap;

    public ThemePreviewActivity(Bundle args) {
        super(args);
    }

    /** The wallpaper finished loading: its full image (not the thumb) is kept and the preview drawn again. */
    public static void onImageSet(ThemePreviewActivity activity, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        if (!set || thumb) {
            return;
        }
        activity.wallpaperBitmap = imageReceiver.getBitmap();
        if (activity.fragmentView != null) {
            activity.fragmentView.invalidate();
        }
    }
}
