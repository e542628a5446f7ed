/*
 * Static fallbacks for the attach view delegate. Each ignores the delegate argument. Boolean
 * queries return false, getBottomSheetView returns null, and every void callback but runAfterClose
 * does nothing. With these defaults the attach view reports no selection, no camera, no location,
 * no media access and no document selection.
 */
package org.telegram.ui.Components;

import android.view.View;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

// Default implementations for ChatAttachAlert.ChatAttachViewDelegate.
public abstract class ChatAttachViewDelegateHelper {

    public static void onDismiss(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {

    }

    public static void onOpen(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {

    }

    public static void onMenuItemClicked(ChatAttachAlert.ChatAttachViewDelegate delegateFactory, int i) {

    }

    /**
     * Returns null, so callers must work without a bottom sheet view.
     */
    public static View getBottomSheetView(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return null;
    }

    public static void didSelectBot(ChatAttachAlert.ChatAttachViewDelegate delegateFactory, TLRPC.User user) {

    }

    public static void onWallpaperSelected(ChatAttachAlert.ChatAttachViewDelegate delegateFactory, Object object) {

    }

    public static boolean isDocumentSelectionAllowed(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    /**
     * The list and all send settings are discarded, so nothing is sent through this fallback.
     */
    public static void onSendItems(ChatAttachAlert.ChatAttachViewDelegate delegateFactory, ArrayList arrayList, CharSequence filteredCaption, boolean uploadLater, int silent, int id, long channelUpdates, boolean videoSize, long i) {

    }

    public static boolean isAttachMenuVisible(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    public static boolean canOpenMedia(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    public static boolean hasSelectedItems(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    /**
     * Camera and location both report false, as do all the other boolean queries here.
     */
    public static boolean isCameraEnabled(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    public static boolean isLocationEnabled(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    public static boolean isContactsTabSelected(ChatAttachAlert.ChatAttachViewDelegate delegateFactory) {
        return false;
    }

    /**
     * Runs the runnable right away on the calling thread instead of waiting for a close. A null
     * runnable throws NullPointerException.
     */
    public static void runAfterClose(ChatAttachAlert.ChatAttachViewDelegate delegateFactory, Runnable runnable) {
        runnable.run();
    }
}
