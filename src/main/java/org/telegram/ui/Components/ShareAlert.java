package org.telegram.ui.Components;

/**
 * The share sheet (send a message or link to chats). Only its delegate contract is here: the sheet
 * is not built yet, and the delegate's default answers come from ShareAlertDelegateDefaults.
 */
public class ShareAlert {

    public interface ShareAlertDelegate {
        default void onShareDismissed() {
            ShareAlertDelegateDefaults.onShareDismissed(this);
        }

        default boolean shouldConfirmShare() {
            return ShareAlertDelegateDefaults.shouldConfirmShare(this);
        }
    }

    /** The share sheet's chat search list. */
    public static class ShareSearchAdapter {
        /** The colour the search list draws for this theme key: the current theme's. */
        public static int getThemeColor(int key) {
            return org.telegram.ui.ActionBar.Theme.getColor(key);
        }
    }

    /** The glass over the share sheet: the sheet has no views yet, so nothing is drawn. */
    public static void captureBlur(ShareAlert alert, android.graphics.Canvas canvas, android.graphics.RectF position) {
    }
}
