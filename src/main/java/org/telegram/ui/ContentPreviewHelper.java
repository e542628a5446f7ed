/*
 * Supplies fallback answers for the content preview delegate's queries and empty bodies for its
 * events, so a delegate can route any method it does not implement itself to these defaults. Each
 * method is static and returns a constant or does nothing, whatever arguments it receives. Being
 * abstract with only static members, the class groups functions rather than serving as a base to
 * create.
 */
package org.telegram.ui;

import android.view.View;
import android.view.ViewGroup;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.ItemOptions;

// Default behaviour for ContentPreviewViewerDelegate; each method takes the delegate as its first argument.
public abstract class ContentPreviewHelper {
    /**
     * Null means no options menu is produced, so callers must check for null before showing
     * anything next to scrimView.
     */
    public static ItemOptions createItemOptions(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, ViewGroup parentView, View scrimView) {
        return null;
    }

    /**
     * Null for both values of isIndexPreview, rather than an empty string; callers that append or
     * measure the text need a null check.
     */
    public static String getPreviewText(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, boolean isIndexPreview) {
        return null;
    }

    /**
     * No message is tied to the preview by default, so any caller that reads message fields
     * receives null.
     */
    public static MessageObject getMessageObject(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return null;
    }

    /**
     * Poll media and poll answer both default to null: with no poll attached there is no answer
     * either.
     */
    public static TLRPC.TL_messageMediaPoll getPollMedia(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return null;
    }

    public static TLRPC.PollAnswer getPollAnswer(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return null;
    }

    /**
     * The is-queries from here on default to false, meaning a feature is off unless a delegate
     * answers otherwise; the few that return true are noted where they occur.
     */
    public static boolean isPreviewSupported(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    public static boolean isInlinePreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    public static boolean isSharePreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    public static boolean isSavePreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    public static boolean isPreviewVisible(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    /**
     * The document argument is not consulted, so even a GIF document yields false here.
     */
    public static boolean isGifPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
        return false;
    }

    /**
     * One of the true defaults: captions show unless a delegate returns false.
     */
    public static boolean shouldShowCaption(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return true;
    }

    public static boolean shouldShowMenu(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return true;
    }

    /**
     * Any index, negative or out of range included, yields false, so no bounds check is needed
     * here.
     */
    public static boolean isIndexPreviewable(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, int index) {
        return false;
    }

    public static boolean isDocumentPreviewable(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
        return false;
    }

    public static boolean isDismissible(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    /**
     * Enabled by default while isPreviewAllowed and isDocumentPreviewable default to false, so a
     * delegate relying only on these defaults reports previews enabled but allows no document.
     */
    public static boolean isPreviewEnabled(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return true;
    }

    public static boolean isPreviewHidden(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    public static boolean isPreviewExpanded(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return false;
    }

    public static boolean isPreviewAllowed(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
        return false;
    }

    public static boolean isDocumentEditable(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
        return false;
    }

    /**
     * The event callbacks from here through onStringPreview are empty, so calling them repeatedly
     * or in any order has no effect and records nothing.
     */
    public static void onPreviewClick(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
    }

    public static void onPreviewDismiss(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
    }

    public static void onPreviewOpen(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
    }

    public static void onPreviewStart(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
    }

    public static void onPreviewCancel(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
    }

    /**
     * All seven parameters, including a null document or query, are accepted and ignored.
     */
    public static void onDocumentAction(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document, String query, Object parent, boolean cache, int mode, int stableId) {
    }

    public static void onDocumentPreviewed(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
    }

    public static void onDocumentDownload(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
    }

    public static void onDocumentIndexChanged(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document, Integer index) {
    }

    public static void onStickerSetInstall(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.InputStickerSet inputStickerSet, boolean isInstall) {
    }

    public static void onStickerSetPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.StickerSet stickerSet, String name) {
    }

    public static void onStickerSelected(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
    }

    public static void onStickerLongPress(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
    }

    public static void onStickerRelease(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
    }

    public static void onUrlPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, String url) {
    }

    public static void onLinkPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, String path) {
    }

    public static void onStringPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, String query) {
    }

    /**
     * Returns a boxed Boolean that is null, unlike the primitive defaults; unboxing it straight
     * into a boolean throws NullPointerException, so callers must test for null first.
     */
    public static Boolean resolveStickerFlag(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, TLRPC.Document document) {
        return null;
    }

    /**
     * True by default even though isPreviewSupported defaults to false; the two answers are
     * independent here.
     */
    public static boolean canShowPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate) {
        return true;
    }

    public static void onImportingSticker(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, SendMessagesHelper.ImportingSticker sticker) {
    }

    public static void showPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, Object view, Object query, boolean from, int action, int marginRight) {
    }

    public static void showAnimatedPreview(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, Object query, Object query1, boolean silent, int mode, int stableId) {
    }

    /**
     * resultCallback is never invoked, so a caller that waits on it for a confirmation result
     * receives nothing.
     */
    public static void showConfirmDialog(ContentPreviewViewer.ContentPreviewViewerDelegate delegate, CharSequence message, String text, Utilities.Callback resultCallback) {
    }
}
