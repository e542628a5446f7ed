/*
 * Runs a wallet screen whose list holds a balance card. As the list scrolls, the card shrinks,
 * tilts and fades, and the balance text moves into an overlay by the action bar, shifting from
 * card colours to theme colours. updateBalancePosition works out the shared progress fields that
 * updateCardTilt and updateBalanceTransitionColors then read; it also drives a floating card mode
 * set by cardFloat and cardFloatTarget. updateHistory switches the list between learn cells and
 * paged history and refreshes each page. Notices in the top panel show large earlier-wallet and
 * earnings balances, and two static helpers turn scanned QR text into a Uri and a username.
 */
package org.telegram.ui.Wallet;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.DialogsActivityTopPanelLayout;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.Stars.StarsController;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Both flags are set only by updatePasswordState, and loadedPassword is never cleared here
     * once set.
     */
    private boolean loadedPassword;
    private boolean hasPassword;

    private boolean showingLearnCells;
    WalletSearchTabs historySearchTabs;
    private ViewPagerFixed historyPager;
    final UniversalRecyclerView[] historyLists;
    private View cardShadowView;
    private FrameLayout cardLayer;
    /**
     * Scratch buffers for getLocationInWindow, reused on every layout pass so no arrays are
     * created. The first one holds either the list's or the action bar's window position.
     */
    private final int[] cardListLocation;
    private final int[] cardLayerLocation;

    LinearLayout balanceLayout;
    private AnimatedTextView balanceView;
    private AnimatedTextView usdBalanceView;
    private LinearLayout historyLayout;
    private WalletGiftStickers giftStickers;
    /**
     * The card floats when either value is above zero. A target of zero while cardFloat is still
     * positive is the return-after-send path in updateBalancePosition.
     */
    private float cardFloat;
    private float cardFloatTarget;
    /**
     * Adapter position of the card row, used to find its view and to tell whether the list has
     * scrolled past it.
     */
    int cardItemPosition;
    private float cardCollapseProgress;
    /**
     * Runs from 0, with the card fully in the list, to 1, fully collapsed. It is forced to 0 while
     * a float target is set, and it is read by the tilt and colour updates.
     */
    private float balanceTransitionProgress;
    private FrameLayout balanceOverlay;
    private View actionBarBalanceAnchor;
    WalletCardComponent card;
    boolean balanceInOverlay;
    private ColoredImageSpan balanceGramIconSpan;
    private BalanceLabelSpan balanceGramLabelSpan;

    private ButtonWithCounterView addFundsButton;
    private ButtonWithCounterView sendButton;
    private int buttonColor;
    private DialogsActivityTopPanelLayout walletTopPanel;
    private FrameLayout waltButton;
    private FrameLayout oldWalletsButton;
    private TextView oldWalletsButtonText;
    private FrameLayout gramEarningsButton;
    private TextView gramEarningsButtonText;
    private LinkSpanDrawable.LinksTextView tosText;
    private boolean termsVisible;

    /**
     * A colour-only span whose colour can change in place. Because it implements UpdateAppearance,
     * a change needs only a redraw, which updateBalanceTransitionColors triggers.
     */
    public static class BalanceLabelSpan extends CharacterStyle implements UpdateAppearance {
        private int color;

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(color);
        }

        private BalanceLabelSpan(int color) {
            this.color = color;
        }
    }

    /**
     * A back-swipe cannot start while the gift stickers report an interaction, so a drag on them
     * is not taken as a slide.
     */
    @Override
    public boolean canBeginSlide() {
        return (giftStickers == null || !giftStickers.isInteracting()) && super.canBeginSlide();
    }

    /**
     * At value 0 the balance uses card colours (white text, sticker tints); at 1 it uses theme
     * colours. The label span fades out as value rises, for example 0.5 gives alpha round(127.5) =
     * 128.
     */
    private void updateBalanceTransitionColors(float value) {
        int normalColor = getThemedColor(Theme.key_windowBackgroundWhiteBlackText);
        balanceView.setTextColor(AndroidUtilities.lerpColor(0xFFFFFFFF, normalColor, value));
        usdBalanceView.setTextColor(AndroidUtilities.lerpColor(
            card.stickerColor(0xFF87EFFF),
            ColorUtils.setAlphaComponent(normalColor, Math.round(255 * 0.56f)), value));
        if (balanceGramIconSpan != null) {
            balanceGramIconSpan.setOverrideColor(AndroidUtilities.lerpColor(
                0xFFFFFFFF,
                getThemedColor(Theme.key_featuredStickers_addButton), value));
        }
        if (balanceGramLabelSpan != null) {
            balanceGramLabelSpan.setColor(ColorUtils.setAlphaComponent(
                card.stickerColor(0xFF6DDCFF),
                Math.round(255 * (1f - value))));
        }
        // The spans were changed in place, so only this invalidate makes the new colours appear.
        balanceView.invalidate();
    }

    /**
     * Derives one colour for both buttons from the theme accent and guid, then clamps its
     * lightness by background. A background lightness of 0.3 counts as dark and clamps to 0.55..1;
     * at 0.9 it clamps to 0..0.7.
     */
    private void updateButtonColors(float[] guid) {
        ButtonWithCounterView[] buttons = new ButtonWithCounterView[] { addFundsButton, sendButton };
        if (buttons[0] == null || buttons[1] == null) return;

        float lightness = WalletGiftPalette.lightness(getThemedColor(Theme.key_windowBackgroundGray));
        boolean dark = lightness < 0.6f;
        int targetColor = WalletGiftPalette.clampLightness(
            WalletGiftPalette.cardTone(getThemedColor(Theme.key_featuredStickers_addButton), guid),
            dark ? 0.25f + lightness : 0f,
            dark ? 1f : lightness - 0.2f);
        // Skips restyling when the clamped colour is unchanged, so repeated calls cost nothing.
        if (targetColor == buttonColor) return;
        buttonColor = targetColor;

        // Light button colours (luminance above 0.55) get black text, and the rest get the theme's
        // button text colour.
        final boolean useDarkText = ColorUtils.calculateLuminance(targetColor) > 0.55f;
        final int textColor = useDarkText ? 0xFF000000 : getThemedColor(Theme.key_featuredStickers_buttonText);
        for (ButtonWithCounterView button : buttons) {
            button.setColor(targetColor);
            button.setTextColor(textColor);
        }
    }

    private void updateCardTilt() {
        if (listView == null || card == null) {
            return;
        }
        float topOverscroll = listView.getEdgeEffectDistance(1);
        float bottomOverscroll = listView.getEdgeEffectDistance(3);
        // Each overscroll adds at most 10 of tilt, 40 per unit of edge distance, with top and
        // bottom in opposite directions; a top distance of 0.1 gives -4.
        float overscrollTilt = -Math.min(10f, topOverscroll * 40f) + Math.min(10f, bottomOverscroll * 40f);
        // The collapse tilt is max(0, sqrt(p)*90 - 10 + p*10). For p=0 that is 0, for p=0.25 it is
        // 45 - 10 + 2.5 = 37.5, and for p=1 it is 90.
        card.setAdditionalTilt(overscrollTilt + Math.max(0f,
            (float) Math.sqrt(Utilities.clamp01(balanceTransitionProgress)) * 90f - 10f
                + balanceTransitionProgress * 10f));
        // The gyroscope share falls quickly as the card collapses; p=0.5 leaves about 0.2.
        card.setUseGyroscope(1f - (float) Math.pow(balanceTransitionProgress, 0.33f));
    }

    private void updateWalletTopPanel() {
        if (walletTopPanel == null) {
            return;
        }
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        // Visibility changes animate only once the panel is attached and laid out, so the first
        // state is applied without motion.
        boolean animated = walletTopPanel.isAttachedToWindow() && walletTopPanel.isLaidOut();
        walletTopPanel.setViewVisible(waltButton, wallet.hasWaltBalance(), animated);

        long oldWalletsBalance = wallet.getBalanceOfPreviousWallets();
        // A notice shows only when the balance is above the fixed threshold, and its text is
        // updated only while it is visible.
        boolean oldWalletsVisible = oldWalletsBalance > 500000000L;
        if (oldWalletsVisible) {
            oldWalletsButtonText.setText(formatWalletNoticeBalance(
                oldWalletsBalance,
                R.string.WalletOldWalletsBalance));
        }
        walletTopPanel.setViewVisible(oldWalletsButton, oldWalletsVisible, animated);

        long earningsBalance = StarsController
            .getTonInstance(currentAccount)
            .getBalance().amount;
        boolean earningsVisible = earningsBalance > 500000000L;
        if (earningsVisible) {
            gramEarningsButtonText.setText(formatWalletNoticeBalance(
                earningsBalance,
                R.string.WalletGramEarningsBalance));
        }
        walletTopPanel.setViewVisible(gramEarningsButton, earningsVisible, animated);
    }

    private void updateHistory(boolean animated) {
        boolean shouldShowLearn = shouldShowLearnCells();
        // When the list switches between learn cells and history, every scroll is stopped and the
        // list is rebuilt without animation and reset to the top. The balance is repositioned
        // after layout, because the card row may have moved.
        if (listView != null && showingLearnCells != shouldShowLearn) {
            showingLearnCells = shouldShowLearn;
            listView.stopScroll();
            for (UniversalRecyclerView historyList : historyLists) {
                if (historyList != null) {
                    historyList.stopScroll();
                }
            }
            listView.adapter.update(false);
            listView.layoutManager.scrollToPositionWithOffset(0, 0);
            listView.post(this::updateBalancePosition);
        }
        if (!shouldShowLearn) {
            for (UniversalRecyclerView historyList : historyLists) {
                if (historyList != null) {
                    updateHistoryPage(historyList, animated);
                }
            }
            if (historyLayout != null) {
                // Posting lets paging run after the adapter update has been laid out.
                historyLayout.post(this::loadMoreTransactions);
                historyLayout.post(this::loadMoreNfts);
            }
        }
    }

    final void updateHistoryPage(UniversalRecyclerView historyList, boolean animated) {
        // Read before the update. A page that sat at the top stays pinned there even when new rows
        // are inserted above.
        final boolean canScrollUp = historyList.canScrollVertically(-1);
        historyList.adapter.update(animated);
        historyList.invalidateItemDecorations();
        if (!canScrollUp) {
            historyList.layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    private void updatePasswordState(TL_account.Password passwordState) {
        loadedPassword = true;
        hasPassword = passwordState.has_password;
        if (listView != null && listView.adapter != null) {
            listView.adapter.update(true);
        }
    }

    /**
     * Needs every view it positions and returns silently if any is missing. It works out the
     * progress, places and scales the card in cardLayer, overrides that while floating, then moves
     * the balance and fades the title.
     */
    final void updateBalancePosition() {
        if (listView == null || card == null || balanceLayout == null || actionBarBalanceAnchor == null || balanceOverlay == null || actionBar == null) return;

        balanceOverlay.bringToFront();
        View item = listView.layoutManager.findViewByPosition(cardItemPosition);

        float progress;
        // The card row may be recycled off-screen; progress is then 1 if the list is past it and 0
        // if it is still below.
        if (item == null) {
            progress = (listView.layoutManager.findFirstVisibleItemPosition() > cardItemPosition) ? 1f : 0f;
        } else {
            // Shows how far the row has slid under the top padding: padding 100, top -50 and
            // height 300 give 150/300 = 0.5, clamped to 0..1.
            progress = Utilities.clamp((listView.getPaddingTop() - item.getTop()) / (float) item.getHeight(), 1f, 0f);
        }
        cardCollapseProgress = progress;
        final boolean floating = cardFloatTarget > 0 || cardFloat > 0;
        if (floating) {
            // With a float target set, the list transition is cancelled; while returning, it is
            // scaled down by the remaining cardFloat.
            progress = cardFloatTarget > 0 ? 0 : progress * (1 - cardFloat);
        }
        balanceTransitionProgress = progress;
        updateCardTilt();

        float cardScale = AndroidUtilities.lerp(1f, 0.8f, balanceTransitionProgress);
        float offsetY = 0;
        if (item != null) {
            // Pushes the card down by half the row height plus 24dp at full progress, in time with
            // the 0.8 scale.
            offsetY = balanceTransitionProgress * Math.max(0, item.getHeight() / 2f + AndroidUtilities.dp(24));
        }
        final float scale = cardScale;
        card.setPivotX(card.getWidth() * 0.5f);
        card.setPivotY(0);
        card.setScaleX(scale);
        card.setScaleY(scale);
        final boolean showCard =
            floating ||
            item != null
                && progress < 1f
                && item.getBottom() > listView.getPaddingTop()
                && item.getTop() < listView.getHeight() - listView.getPaddingBottom();
        // The card fades only over the last quarter of progress: 0.875 gives alpha 0.5.
        card.setAlpha(1f - Utilities.clamp01(AndroidUtilities.ilerp(progress, 0.75f, 1f)));
        card.setVisibility(showCard ? View.VISIBLE : View.INVISIBLE);
        if (item != null) {
            listView.getLocationInWindow(cardListLocation);
            cardLayer.getLocationInWindow(cardLayerLocation);
            // The window-position difference maps the row's place in the list into cardLayer
            // coordinates, and the card is centred over the shadow view.
            card.setTranslationX(cardListLocation[0] - cardLayerLocation[0] + item.getX() + cardShadowView.getX() + (cardShadowView.getWidth() - card.getWidth()) / 2f);
            card.setTranslationY(cardListLocation[1] - cardLayerLocation[1] + item.getY() + cardShadowView.getY() + offsetY);
        }

        float x = (cardLayer.getWidth() - card.getWidth()) / 2f;
        if (floating) {
            // the floating card sits under the action bar and blends back into its list slot as that slot approaches
            final boolean returnAfterSend = cardFloatTarget == 0;
            final float f = this.cardFloat;
            // Scale and alpha of the floating card. When returning, f=0.5 gives scale 0.75 and
            // alpha 0.5; otherwise scale 0.84 + 0.06*min(1, 0.9) = 0.894 and alpha 1.
            final float fs = returnAfterSend ? 0.6f + 0.3f * f : 0.84f + 0.06f * Math.min(1f, 1.8f * f);
            final float fa = returnAfterSend ? f : Math.min(1f, 2f * f);
            float y = 0;
            actionBar.getLocationInWindow(cardListLocation);
            cardLayer.getLocationInWindow(cardLayerLocation);
            y = cardListLocation[1] - cardLayerLocation[1] + actionBar.getHeight() + AndroidUtilities.dp(4) - (1f - f) * (returnAfterSend ? 0f : this.card.getHeight() * 0.35f);
            if (returnAfterSend) {
                y += (0.9f - fs) * this.card.getHeight() / 2f;
            }
            float s = fs;
            float a = fa;
            boolean followList = item != null;
            if (followList) {
                listView.getLocationInWindow(cardListLocation);
                final float tx = cardListLocation[0] - cardLayerLocation[0] + item.getX() + cardShadowView.getX() + (cardShadowView.getWidth() - card.getWidth()) / 2f;
                final float ty = cardListLocation[1] - cardLayerLocation[1] + item.getY() + cardShadowView.getY();
                // Blends toward the row once the floating card is within half a card height above
                // it. At full blend it hands off through finishCardFloat, reruns this method and
                // returns, so the values below are not applied.
                final float ka = Utilities.clamp01(1f - (y - ty) / (card.getHeight() * 0.5f));
                if (ka >= 1f) {
                    finishCardFloat();
                    updateBalancePosition();
                    return;
                }
                x  = AndroidUtilities.lerp(x, tx, ka);
                y  = AndroidUtilities.lerp(y, ty, ka);
                s  = AndroidUtilities.lerp(s, 1f, ka);
                a  = AndroidUtilities.lerp(a, 1f, ka);
            }
            card.setPivotX(card.getWidth() * 0.5f);
            card.setPivotY(0);
            card.setScaleX(s);
            card.setScaleY(s);
            card.setTranslationX(x);
            card.setTranslationY(y);
            card.setAlpha(a);
        }

        // The balance moves into the overlay as soon as the card has started to collapse.
        setBalanceInOverlay(progress > 0f);
        updateBalanceTransitionColors(balanceTransitionProgress);

        final float fp = balanceInOverlay ? 1f : 0f;
        if (fp > 0) {
            updateBalanceOverlayTransform();
        }
        float alpha = 1f - progress;
        // The titles fade with progress and rise by up to 8dp.
        float dy = -AndroidUtilities.dp(8) * (1f - alpha);
        if (actionBar.getTitleTextView() != null) {
            actionBar.getTitleTextView().setAlpha(alpha);
            actionBar.getTitleTextView().setTranslationY(dy);
        }
        if (actionBar.getTitleTextView2() != null) {
            actionBar.getTitleTextView2().setAlpha(alpha);
            actionBar.getTitleTextView2().setTranslationY(dy);
        }
    }

    private void updateSearchButtonVisibility() {
        if (historySearchTabs == null || historyPager == null) {
            return;
        }
        // The button visibility is always set to 0 whenever both views exist.
        historySearchTabs.setButtonVisibility(0f);
    }

    final void updateTermsVisibility() {
        if (tosText == null || listView == null) {
            return;
        }
        // Terms show only in learn mode and only when the list can scroll no further down. The
        // running animation is cancelled first, so a pending fade-in cannot undo a hide.
        boolean shouldShow = showingLearnCells && !listView.canScrollVertically(1);
        if (termsVisible == shouldShow) {
            return;
        }
        termsVisible = shouldShow;
        tosText.animate().cancel();
        if (shouldShow) {
            tosText.setVisibility(View.VISIBLE);
            tosText.animate().alpha(1f).setDuration(180).setInterpolator(CubicBezierInterpolator.EASE_OUT).start();
        } else {
            tosText.setAlpha(0f);
            tosText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Trims the text first. Text with no scheme is retried with an https prefix and used only if
     * its host passes isTelegramHost; otherwise the plain parse is returned.
     */
    public static Uri walletQrUri(String rawText) {
        Uri uri = Uri.parse(rawText.trim());
        if (uri.getScheme() == null) {
            Uri telegramUri = Uri.parse("https://" + rawText.trim());
            if (isTelegramHost(telegramUri.getHost())) {
                return telegramUri;
            }
        }
        return uri;
    }

    /**
     * Returns a name only for a passing host with exactly one path segment that is not "sendgrams"
     * in any case. The name must be a letter followed by 3 to 31 letters, digits or underscores,
     * so "abc" fails and "a_bc" passes; anything else gives null.
     */
    @Nullable
    public static String walletQrUsername(Uri uri) {
        if (!isTelegramHost(uri.getHost())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1) {
            return null;
        }
        String username = segments.get(0);
        if ("sendgrams".equalsIgnoreCase(username)) {
            return null;
        }
        return username.matches("[a-zA-Z][a-zA-Z0-9_]{3,31}") ? username : null;
    }

}
