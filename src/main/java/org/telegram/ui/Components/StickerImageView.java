package org.telegram.ui.Components;

import android.content.Context;

/**
 * A picture from the app's set of illustration stickers, chosen by number (the tips sheets show
 * number 9). The build has no sticker pictures (as StickerEmptyView), so the number is kept and
 * the view shows what is set on it.
 */
public class StickerImageView extends BackupImageView {

    private int stickerNum;

    public StickerImageView(Context context, int currentAccount) {
        super(context);
        getImageReceiver().setCurrentAccount(currentAccount);
    }

    /** Which sticker of the set this view stands for. */
    public void setStickerNum(int num) {
        if (stickerNum != num) {
            stickerNum = num;
            invalidate();
        }
    }
}
