package org.telegram.ui.Stars;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/**
 * A sheet about one star gift of a user. setupWearPage turns it into the "wear" page: what wearing
 * the collectible means and a button that makes it the user's emoji status.
 */
public class StarGiftSheet extends BottomSheet {

    private final int currentAccount;
    private final long dialogId;
    private TL_stars.TL_starGiftUnique gift;
    private final LinearLayout layout;

    public StarGiftSheet(Context context, int currentAccount, long dialogId, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.currentAccount = currentAccount;
        this.dialogId = dialogId;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(20);
        layout.setPadding(pad, pad, pad, pad);
        setCustomView(layout);
    }

    /** The gift the sheet is about (the message it came with may be null). */
    public StarGiftSheet set(TL_stars.TL_starGiftUnique gift, Object messageObject) {
        this.gift = gift;
        setTitle(gift == null || gift.title == null ? "" : gift.title + (gift.num > 0 ? " #" + gift.num : ""));
        return this;
    }

    public StarGiftSheet setupWearPage() {
        layout.removeAllViews();
        String name = gift == null || gift.title == null ? "" : gift.title;
        TextView title = new TextView(getContext());
        title.setText(LocaleController.formatString(R.string.WearGiftTitle, name));
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        layout.addView(title);
        TextView info = new TextView(getContext());
        info.setText(LocaleController.getString(R.string.WearGiftInfo));
        info.setGravity(Gravity.CENTER);
        info.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(16));
        info.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
        layout.addView(info);
        TextView button = new TextView(getContext());
        button.setText(LocaleController.getString(R.string.WearGiftButton));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xffffffff);
        button.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), getThemedColor(Theme.key_windowBackgroundWhiteBlueText4)));
        button.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
        button.setOnClickListener(v -> {
            if (gift != null) {
                TLRPC.TL_inputEmojiStatusCollectible status = new TLRPC.TL_inputEmojiStatusCollectible();
                status.collectible_id = gift.id;
                MessagesController.getInstance(currentAccount).updateEmojiStatus(status, gift);
            }
            dismiss();
        });
        layout.addView(button);
        return this;
    }

    /** Whether the wallet card takes the collectible's backdrop colour (WalletActivity's card). */
    public interface WalletColorDelegate {
        boolean isAllowed();

        boolean isApplied();

        void toggle();
    }

    /** Whether the collectible's sticker is on the wallet card. */
    public interface WalletCardDelegate {
        boolean isOnCard();

        void toggle();
    }

    private org.telegram.tgnet.tl.TL_wallet.nftItem walletCollectible;
    private org.telegram.tgnet.tl.TL_wallet.walletTransaction walletTransaction;
    private WalletColorDelegate walletColorDelegate;
    private WalletCardDelegate walletCardDelegate;

    /** The wallet collectible the gift is (opened from the wallet's collectibles). */
    public StarGiftSheet setWalletCollectible(org.telegram.tgnet.tl.TL_wallet.nftItem nft) {
        walletCollectible = nft;
        return this;
    }

    /** The wallet transaction that moved the gift (opened from the wallet's history). */
    public void setWalletTransaction(org.telegram.tgnet.tl.TL_wallet.walletTransaction transaction) {
        walletTransaction = transaction;
    }

    public void setWalletColorDelegate(WalletColorDelegate delegate) {
        walletColorDelegate = delegate;
    }

    public void setWalletCardDelegate(WalletCardDelegate delegate) {
        walletCardDelegate = delegate;
    }

    /**
     * The gift by its slug (list: the gifts list it was opened from, none here): its title, how a
     * wallet transaction moved it, and the wallet card's buttons where the delegates are set.
     */
    public StarGiftSheet set(String slug, TL_stars.TL_starGiftUnique gift, Object list) {
        if (gift != null && gift.slug == null) {
            gift.slug = slug;
        }
        set(gift, null);
        if ((gift == null || gift.title == null) && walletCollectible != null) {
            setTitle(walletCollectible.name);
        }
        layout.removeAllViews();
        if (walletTransaction != null) {
            TextView status = new TextView(getContext());
            status.setText(LocaleController.getString(walletTransaction.incoming ? R.string.WalletTransferStatusReceived : R.string.WalletTransferStatusSent));
            status.setGravity(Gravity.CENTER);
            status.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
            layout.addView(status);
        }
        if (walletCardDelegate != null) {
            addWalletButton(walletCardDelegate.isOnCard() ? R.string.WalletGiftRemoveFromCard : R.string.WalletGiftAddToCard, walletCardDelegate::toggle);
        }
        if (walletColorDelegate != null && walletColorDelegate.isAllowed()) {
            addWalletButton(walletColorDelegate.isApplied() ? R.string.WalletGiftRemoveColor : R.string.WalletGiftApplyColor, walletColorDelegate::toggle);
        }
        return this;
    }

    /** A button of the wallet card: the tap runs action and closes the sheet. */
    private void addWalletButton(int textRes, Runnable action) {
        TextView button = new TextView(getContext());
        button.setText(LocaleController.getString(textRes));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xffffffff);
        button.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), getThemedColor(Theme.key_windowBackgroundWhiteBlueText4)));
        button.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
        button.setOnClickListener(v -> {
            action.run();
            dismiss();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AndroidUtilities.dp(12);
        layout.addView(button, params);
    }
}
