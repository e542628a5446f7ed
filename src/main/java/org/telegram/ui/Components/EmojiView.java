package org.telegram.ui.Components;

import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

/**
 * The emoji, sticker and GIF keyboard. Only its delegate contract is here: the keyboard is not
 * built yet, and the delegate's default answers come from EmojiViewDelegateCallbacks.
 */
public class EmojiView {

    public interface EmojiViewDelegate {
        default long getRecentEmojiId() {
            return EmojiViewDelegateCallbacks.getRecentEmojiId(this);
        }

        default int getCurrentPage() {
            return EmojiViewDelegateCallbacks.getCurrentPage(this);
        }

        default float getScrollFraction() {
            return EmojiViewDelegateCallbacks.getScrollFraction(this);
        }

        default boolean isAnimated() {
            return EmojiViewDelegateCallbacks.isAnimated(this);
        }

        default boolean isDocumentSelected(TLRPC.Document document) {
            return EmojiViewDelegateCallbacks.isDocumentSelected(this, document);
        }

        default boolean isEmojiShown() {
            return EmojiViewDelegateCallbacks.isEmojiShown(this);
        }

        default boolean isGifsVisible() {
            return EmojiViewDelegateCallbacks.isGifsVisible(this);
        }

        default boolean isPremiumLocked() {
            return EmojiViewDelegateCallbacks.isPremiumLocked(this);
        }

        default boolean isSearchOpen() {
            return EmojiViewDelegateCallbacks.isSearchOpen(this);
        }

        default boolean isStickersVisible() {
            return EmojiViewDelegateCallbacks.isStickersVisible(this);
        }

        default void onDocumentSent(long j, TLRPC.Document document, String str, boolean z) {
            EmojiViewDelegateCallbacks.onDocumentSent(this, j, document, str, z);
        }

        default void onEmojiSelected(String emoji) {
            EmojiViewDelegateCallbacks.onEmojiSelected(this, emoji);
        }

        default void onEmojiTabChanged() {
            EmojiViewDelegateCallbacks.onEmojiTabChanged(this);
        }

        default void onGifSelected(long j) {
            EmojiViewDelegateCallbacks.onGifSelected(this, j);
        }

        default void onGifSent(View view, TLRPC.Document document, String str, Object obj, MessageObject.SendAnimationData sendAnimationData, boolean z, int i, int i2) {
            EmojiViewDelegateCallbacks.onGifSent(this, view, document, str, obj, sendAnimationData, z, i, i2);
        }

        default void onPageSelected(int i) {
            EmojiViewDelegateCallbacks.onPageSelected(this, i);
        }

        default void onSearchClosed() {
            EmojiViewDelegateCallbacks.onSearchClosed(this);
        }

        default void onSearchOpened() {
            EmojiViewDelegateCallbacks.onSearchOpened(this);
        }

        default void onStickerClicked(View view, Object obj, String str, Object obj2, boolean z, int i, int i2) {
            EmojiViewDelegateCallbacks.onStickerClicked(this, view, obj, str, obj2, z, i, i2);
        }

        default void onStickerListUpdated(ArrayList arrayList) {
            EmojiViewDelegateCallbacks.onStickerListUpdated(this, arrayList);
        }

        default void onStickerLongClicked(View view, Object obj, String str, Object obj2, boolean z, int i, int i2) {
            EmojiViewDelegateCallbacks.onStickerLongClicked(this, view, obj, str, obj2, z, i, i2);
        }

        default void onStickerSetAdded(TLRPC.StickerSet stickerSet, TLRPC.InputStickerSet inputStickerSet, boolean z) {
            EmojiViewDelegateCallbacks.onStickerSetAdded(this, stickerSet, inputStickerSet, z);
        }

        default void onStickerSetPinned(TLRPC.StickerSetCovered stickerSetCovered) {
            EmojiViewDelegateCallbacks.onStickerSetPinned(this, stickerSetCovered);
        }

        default void onStickerSetRemoved(TLRPC.StickerSetCovered stickerSetCovered) {
            EmojiViewDelegateCallbacks.onStickerSetRemoved(this, stickerSetCovered);
        }

        default void onStickersReset() {
            EmojiViewDelegateCallbacks.onStickersReset(this);
        }

        default void onTabScrolled(int i) {
            EmojiViewDelegateCallbacks.onTabScrolled(this, i);
        }

        default void onTrendingLayoutShown(TrendingStickersLayout trendingStickersLayout) {
            EmojiViewDelegateCallbacks.onTrendingLayoutShown(this, trendingStickersLayout);
        }
    }

    /** The keyboard's animated factors (EmojiFactorListener), by animator id. */
    public final android.util.SparseArray<Float> factors = new android.util.SparseArray<>();

    /** An animator of the keyboard moved: the factor is kept under its id. */
    public static void onFactorUpdated(EmojiView view, int id, float factor, float fraction, animator.FactorAnimator animator) {
        view.factors.put(id, factor);
    }

    /** The glass over the emoji panel shows each of captures, drawn in order over the last. */
    public static void captureAll(org.telegram.ui.Components.blur3.capture.IBlur3Capture[] captures, android.graphics.Canvas canvas, android.graphics.RectF position) {
        for (org.telegram.ui.Components.blur3.capture.IBlur3Capture capture : captures) {
            capture.capture(canvas, position);
        }
    }
}
