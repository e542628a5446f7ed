package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.widget.FrameLayout;

import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLRPC;

/**
 * A chat theme's small preview: the theme's wallpaper as the tile's background. Only the members its
 * image and load handlers (ThemePreviewImageDelegate, ThemeSmallPreviewCallback) call are written;
 * ChatThemeBottomSheet lists the themes as rows and builds no tiles yet.
 */
public class ThemeSmallPreviewView extends FrameLayout {

    /** The theme the tile shows now and its variant (0: light, 1: dark); a preview for another one is dropped. */
    public ChatThemeBottomSheet.ChatThemeItem chatThemeItem;
    public int themeIndex;

    public ThemeSmallPreviewView(Context context) {
        super(context);
    }

    private static void showPreview(ThemeSmallPreviewView view, ChatThemeBottomSheet.ChatThemeItem item, Bitmap bitmap) {
        if (item == view.chatThemeItem && bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    /**
     * The wallpaper's image was set (ThemePreviewImageDelegate; set, thumb and memCache as ImageReceiver
     * gives them): the full image, not its thumb, becomes the tile's background while the tile shows item.
     * wallPaper is not read.
     */
    public static void onPreviewImageSet(ThemeSmallPreviewView view, ChatThemeBottomSheet.ChatThemeItem item, TLRPC.WallPaper wallPaper, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        if (set && !thumb) {
            showPreview(view, item, imageReceiver.getBitmap());
        }
    }

    /**
     * The preview asked for id loaded (ThemeSmallPreviewCallback): result is the id it was made for and
     * its bitmap; it becomes the tile's background while the tile shows item in the variant index.
     */
    public static void onPreviewLoaded(ThemeSmallPreviewView view, long id, ChatThemeBottomSheet.ChatThemeItem item, int index, Pair result) {
        if (result.first instanceof Long && (Long) result.first == id && index == view.themeIndex && result.second instanceof Bitmap) {
            showPreview(view, item, (Bitmap) result.second);
        }
    }
}
