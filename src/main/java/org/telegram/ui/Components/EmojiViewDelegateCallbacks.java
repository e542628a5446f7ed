/*
 * Supplies static fallback bodies for EmojiView.EmojiViewDelegate, each taking the delegate as its
 * first argument. Queries answer neutrally: the id, the page and the fraction are zero, and every
 * boolean check returns false. Event methods, such as selections, sends, sticker-set changes and
 * search opening or closing, ignore all their arguments and do nothing.
 */
package org.telegram.ui.Components;

import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

public abstract class EmojiViewDelegateCallbacks {
    public static long getRecentEmojiId(EmojiView.EmojiViewDelegate obj) {
        // Returns 0 whatever the delegate's state, since nothing is read from it.
        return 0;
    }

    public static int getCurrentPage(EmojiView.EmojiViewDelegate _this) {
        return 0;
    }

    public static float getScrollFraction(EmojiView.EmojiViewDelegate obj) {
        // Always 0.0f; no scroll state is consulted.
        return 0.0f;
    }

    public static boolean isAnimated(EmojiView.EmojiViewDelegate obj) {
        return false;
    }

    /**
     * No document is ever reported as selected, whatever is passed, null included.
     */
    public static boolean isDocumentSelected(EmojiView.EmojiViewDelegate obj, TLRPC.Document document) {
        return false;
    }

    public static boolean isEmojiShown(EmojiView.EmojiViewDelegate _this) {
        return false;
    }

    public static boolean isGifsVisible(EmojiView.EmojiViewDelegate _this) {
        return false;
    }

    public static boolean isPremiumLocked(EmojiView.EmojiViewDelegate _this) {
        return false;
    }

    public static boolean isSearchOpen(EmojiView.EmojiViewDelegate _this) {
        return false;
    }

    public static boolean isStickersVisible(EmojiView.EmojiViewDelegate _this) {
        return false;
    }

    /**
     * The document and the values that come with it are ignored here.
     */
    public static void onDocumentSent(EmojiView.EmojiViewDelegate _this, long j, TLRPC.Document document, String str, boolean z) {
    }

    public static void onEmojiSelected(EmojiView.EmojiViewDelegate _this, String emoji) {
    }

    public static void onEmojiTabChanged(EmojiView.EmojiViewDelegate _this) {
    }

    public static void onGifSelected(EmojiView.EmojiViewDelegate _this, long j) {
    }

    /**
     * Every argument is dropped, including the send animation data and the two trailing ints.
     */
    public static void onGifSent(EmojiView.EmojiViewDelegate _this, View view, TLRPC.Document document, String str, Object obj, MessageObject.SendAnimationData sendAnimationData, boolean z, int i, int i2) {
    }

    public static void onPageSelected(EmojiView.EmojiViewDelegate _this, int i) {
    }

    public static void onSearchClosed(EmojiView.EmojiViewDelegate _this) {
    }

    public static void onSearchOpened(EmojiView.EmojiViewDelegate _this) {
    }

    /**
     * Takes the same parameter list as onStickerLongClicked, and both defaults discard all of it.
     */
    public static void onStickerClicked(EmojiView.EmojiViewDelegate _this, View view, Object obj, String str, Object obj2, boolean z, int i, int i2) {
    }

    public static void onStickerListUpdated(EmojiView.EmojiViewDelegate _this, ArrayList arrayList) {
    }

    public static void onStickerLongClicked(EmojiView.EmojiViewDelegate _this, View view, Object obj, String str, Object obj2, boolean z, int i, int i2) {
    }

    public static void onStickerSetAdded(EmojiView.EmojiViewDelegate _this, TLRPC.StickerSet stickerSet, TLRPC.InputStickerSet inputStickerSet, boolean z) {
    }

    public static void onStickerSetPinned(EmojiView.EmojiViewDelegate _this, TLRPC.StickerSetCovered stickerSetCovered) {
    }

    public static void onStickerSetRemoved(EmojiView.EmojiViewDelegate emojiViewDelegate, TLRPC.StickerSetCovered stickerSetCovered) {
    }

    public static void onStickersReset(EmojiView.EmojiViewDelegate _this) {
    }

    public static void onTabScrolled(EmojiView.EmojiViewDelegate _this, int i) {
    }

    /**
     * The passed layout is neither stored nor touched by this default.
     */
    public static void onTrendingLayoutShown(EmojiView.EmojiViewDelegate _this, TrendingStickersLayout trendingStickersLayout) {
    }
}
