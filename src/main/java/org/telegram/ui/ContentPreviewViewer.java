package org.telegram.ui;

import android.view.View;
import android.view.ViewGroup;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.ItemOptions;

/**
 * The long-press preview of a sticker, GIF or emoji. Only the delegate interface its callers use
 * is here: what the screen showing the preview answers; each method may be left out and then
 * takes ContentPreviewHelper's default.
 */
public class ContentPreviewViewer {

    public interface ContentPreviewViewerDelegate {
        default ItemOptions createItemOptions(ViewGroup parentView, View scrimView) {
            return ContentPreviewHelper.createItemOptions(this, parentView, scrimView);
        }

        default String getPreviewText(boolean isIndexPreview) {
            return ContentPreviewHelper.getPreviewText(this, isIndexPreview);
        }

        default MessageObject getMessageObject() {
            return ContentPreviewHelper.getMessageObject(this);
        }

        default TLRPC.TL_messageMediaPoll getPollMedia() {
            return ContentPreviewHelper.getPollMedia(this);
        }

        default TLRPC.PollAnswer getPollAnswer() {
            return ContentPreviewHelper.getPollAnswer(this);
        }

        default boolean isPreviewSupported() {
            return ContentPreviewHelper.isPreviewSupported(this);
        }

        default boolean isInlinePreview() {
            return ContentPreviewHelper.isInlinePreview(this);
        }

        default boolean isSharePreview() {
            return ContentPreviewHelper.isSharePreview(this);
        }

        default boolean isSavePreview() {
            return ContentPreviewHelper.isSavePreview(this);
        }

        default boolean isPreviewVisible() {
            return ContentPreviewHelper.isPreviewVisible(this);
        }

        default boolean isGifPreview(TLRPC.Document document) {
            return ContentPreviewHelper.isGifPreview(this, document);
        }

        default boolean shouldShowCaption() {
            return ContentPreviewHelper.shouldShowCaption(this);
        }

        default boolean shouldShowMenu() {
            return ContentPreviewHelper.shouldShowMenu(this);
        }

        default boolean isIndexPreviewable(int index) {
            return ContentPreviewHelper.isIndexPreviewable(this, index);
        }

        default boolean isDocumentPreviewable(TLRPC.Document document) {
            return ContentPreviewHelper.isDocumentPreviewable(this, document);
        }

        default boolean isDismissible() {
            return ContentPreviewHelper.isDismissible(this);
        }

        default boolean isPreviewEnabled() {
            return ContentPreviewHelper.isPreviewEnabled(this);
        }

        default boolean isPreviewHidden() {
            return ContentPreviewHelper.isPreviewHidden(this);
        }

        default boolean isPreviewExpanded() {
            return ContentPreviewHelper.isPreviewExpanded(this);
        }

        default boolean isPreviewAllowed(TLRPC.Document document) {
            return ContentPreviewHelper.isPreviewAllowed(this, document);
        }

        default boolean isDocumentEditable(TLRPC.Document document) {
            return ContentPreviewHelper.isDocumentEditable(this, document);
        }

        default void onPreviewClick() {
            ContentPreviewHelper.onPreviewClick(this);
        }

        default void onPreviewDismiss() {
            ContentPreviewHelper.onPreviewDismiss(this);
        }

        default void onPreviewOpen() {
            ContentPreviewHelper.onPreviewOpen(this);
        }

        default void onPreviewStart() {
            ContentPreviewHelper.onPreviewStart(this);
        }

        default void onPreviewCancel() {
            ContentPreviewHelper.onPreviewCancel(this);
        }

        default void onDocumentAction(TLRPC.Document document, String query, Object parent, boolean cache, int mode, int stableId) {
            ContentPreviewHelper.onDocumentAction(this, document, query, parent, cache, mode, stableId);
        }

        default void onDocumentPreviewed(TLRPC.Document document) {
            ContentPreviewHelper.onDocumentPreviewed(this, document);
        }

        default void onDocumentDownload(TLRPC.Document document) {
            ContentPreviewHelper.onDocumentDownload(this, document);
        }

        default void onDocumentIndexChanged(TLRPC.Document document, Integer index) {
            ContentPreviewHelper.onDocumentIndexChanged(this, document, index);
        }

        default void onStickerSetInstall(TLRPC.InputStickerSet inputStickerSet, boolean isInstall) {
            ContentPreviewHelper.onStickerSetInstall(this, inputStickerSet, isInstall);
        }

        default void onStickerSetPreview(TLRPC.StickerSet stickerSet, String name) {
            ContentPreviewHelper.onStickerSetPreview(this, stickerSet, name);
        }

        default void onStickerSelected(TLRPC.Document document) {
            ContentPreviewHelper.onStickerSelected(this, document);
        }

        default void onStickerLongPress(TLRPC.Document document) {
            ContentPreviewHelper.onStickerLongPress(this, document);
        }

        default void onStickerRelease(TLRPC.Document document) {
            ContentPreviewHelper.onStickerRelease(this, document);
        }

        default void onUrlPreview(String url) {
            ContentPreviewHelper.onUrlPreview(this, url);
        }

        default void onLinkPreview(String path) {
            ContentPreviewHelper.onLinkPreview(this, path);
        }

        default void onStringPreview(String query) {
            ContentPreviewHelper.onStringPreview(this, query);
        }

        default Boolean resolveStickerFlag(TLRPC.Document document) {
            return ContentPreviewHelper.resolveStickerFlag(this, document);
        }

        default boolean canShowPreview() {
            return ContentPreviewHelper.canShowPreview(this);
        }

        default void onImportingSticker(SendMessagesHelper.ImportingSticker sticker) {
            ContentPreviewHelper.onImportingSticker(this, sticker);
        }

        default void showPreview(Object view, Object query, boolean from, int action, int marginRight) {
            ContentPreviewHelper.showPreview(this, view, query, from, action, marginRight);
        }

        default void showAnimatedPreview(Object query, Object query1, boolean silent, int mode, int stableId) {
            ContentPreviewHelper.showAnimatedPreview(this, query, query1, silent, mode, stableId);
        }

        default void showConfirmDialog(CharSequence message, String text, Utilities.Callback resultCallback) {
            ContentPreviewHelper.showConfirmDialog(this, message, text, resultCallback);
        }
    }
}
