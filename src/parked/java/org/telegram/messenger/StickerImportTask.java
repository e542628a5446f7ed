/*
 * Defers one call to SendMessagesHelper.importStickerPack. It stores the helper, the
 * importing-stickers state, a raw HashMap, a title and a string callback, and passes them back in
 * that order on run.
 */
package org.telegram.messenger;

import java.util.HashMap;

public final class StickerImportTask implements Runnable {
    public final SendMessagesHelper sendHelper;
    public final SendMessagesHelper.ImportingStickers importingStickers;
    /**
     * Raw HashMap kept by reference, so the caller's later edits are what run sees.
     */
    public final HashMap params;
    public final String title;
    public final MessagesStorage.StringCallback callback;

    public StickerImportTask(SendMessagesHelper sendHelper, SendMessagesHelper.ImportingStickers importingStickers, HashMap params, String title, MessagesStorage.StringCallback callback) {
        this.sendHelper = sendHelper;
        this.importingStickers = importingStickers;
        this.params = params;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void run() {
        SendMessagesHelper.importStickerPack(sendHelper, importingStickers, params, title, callback);
    }
}
