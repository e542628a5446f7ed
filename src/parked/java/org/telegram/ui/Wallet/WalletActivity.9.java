/*
 * Drives the wallet screen: a top panel, the card, the action buttons, and then either
 * introductory learn cells or a paged history of transactions and collectibles. onFragmentCreate
 * subscribes to wallet, star-balance, transaction and two-step-password notifications, subscribes
 * to the collectibles list and starts the wallet listener; onFragmentDestroy undoes each of these.
 * Incoming notifications call update(), updateHistory() or the password helpers, and fillItems
 * rebuilds the adapter rows from the current state. The tab and pendingShowCollectibles fields let
 * callers pick a history page before that page can be shown.
 */
package org.telegram.ui.Wallet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.DialogsActivityTopPanelLayout;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.QrShare.QrScanOverlay;
import org.telegram.ui.Stars.StarGiftSheet;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {
    private ButtonWithCounterView addFundsButton;
    private FrameLayout balanceOverlay;
    private AnimatedTextView balanceView;
    private LinearLayout buttonsContainer;
    /**
     * Handle returned by wallet.listen(); running it stops listening. It is replaced on create and
     * run and cleared on destroy, so at most one listener stays active.
     */
    private Runnable cancelListen;
    WalletCardComponent card;
    private View cardShadowView;
    private WalletGiftStickers giftStickers;
    /**
     * Only meaningful once loadedPassword is true; fillItems checks both before it offers the
     * protect-account banner.
     */
    private boolean hasPassword;
    private LinearLayout historyLayout;
    private ViewPagerFixed historyPager;
    WalletSearchTabs historySearchTabs;
    private boolean loadedPassword;
    /**
     * Set when showCollectibles is called before any collectibles exist, so the switch can happen
     * later; showTransactions clears it.
     */
    private boolean pendingShowCollectibles;
    private FrameLayout protectAccountContainer;

    @Nullable
    private QrScanOverlay scanOverlay;
    private ButtonWithCounterView sendButton;
    private AnimatedTextView usdBalanceView;
    private DialogsActivityTopPanelLayout walletTopPanel;
    private FrameLayout walletTopPanelContainer;
    /**
     * Selected history page: 0 for transactions and 1 for collectibles, kept in step with
     * historyPager.setPosition.
     */
    private int tab;
    /**
     * Index 0 is the transactions list, which findSendLanding and prepareSendLanding search.
     */
    final UniversalRecyclerView[] historyLists;
    boolean hasCollectibles;
    private GramWallet.TransactionsList transactionsList;
    private GramWallet.CollectiblesList nftsList;
    /**
     * Callbacks run after every walletUpdate, once update() has refreshed the balance views.
     */
    private HashSet<Runnable> updateRunnables;
    private final Runnable onNftsChanged;
    private boolean showingLearnCells;
    private WalletHeaderSnapHelper headerSnapHelper;
    private final Runnable hideCardFloat;
    private float balanceTransitionProgress;
    boolean balanceReturningToCard;
    /**
     * Adapter index of the card shadow row, recorded in fillItems just after the top panel row is
     * added, so it is 1 when the list starts empty.
     */
    int cardItemPosition;
    /**
     * fillItems resets this to false each time it hides the terms text.
     */
    private boolean termsVisible;
    private ValueAnimator cardFloatAnimator;
    private View tosSpacer;
    private LinkSpanDrawable.LinksTextView tosText;
    private TextView oldWalletsButtonText;
    private TextView gramEarningsButtonText;

    /**
     * Only TL_starGiftUnique gifts open a StarGiftSheet with card controls; any other gift type
     * falls through to openCollectibleSheet. The colour and card delegates are attached only while
     * giftStickers exists, and each callback reads the field again when called instead of keeping
     * a copy.
     */
    public void openWalletCollectible(final TL_wallet.nftItem nft) {
        final TL_stars.TL_starGiftUnique gift;
        if (nft.gift instanceof TL_stars.TL_starGiftUnique) {
            gift = (TL_stars.TL_starGiftUnique) nft.gift;
        } else {
            openCollectibleSheet(getContext(), nft, getResourceProvider());
            return;
        }
        StarGiftSheet sheet = new StarGiftSheet(getContext(), this.currentAccount, 0L, getResourceProvider()).setWalletCollectible(nft);
        if (this.giftStickers != null) {
            sheet.setWalletColorDelegate(new StarGiftSheet.WalletColorDelegate() {
                @Override
                public boolean isAllowed() {
                    return WalletGiftStickers.isCardBgGift(WalletActivity.this.currentAccount, gift.slug);
                }

                @Override
                public boolean isApplied() {
                    return WalletActivity.this.giftStickers != null && WalletActivity.this.giftStickers.isColorApplied(nft);
                }

                @Override
                public void toggle() {
                    if (WalletActivity.this.giftStickers != null) {
                        WalletActivity.this.giftStickers.toggleColor(nft);
                    }
                }
            });
            sheet.setWalletCardDelegate(new StarGiftSheet.WalletCardDelegate() {
                @Override
                public boolean isOnCard() {
                    return WalletActivity.this.giftStickers != null && WalletActivity.this.giftStickers.isOnCard(nft);
                }

                @Override
                public void toggle() {
                    if (WalletActivity.this.giftStickers != null) {
                        WalletActivity.this.giftStickers.toggle(nft);
                    }
                }
            });
        }
        // The sheet is filled with the gift's slug and the gift itself before showDialog presents
        // it.
        showDialog(sheet.set(gift.slug, gift, null));
    }

    /**
     * Walks only the rows currently attached to the transactions list, so a matching row that is
     * scrolled out of view gives null. prepareSendLanding scrolls the matching row to the top of
     * that list.
     */
    public TransactionCell findSendLanding(TL_wallet.walletTransaction transaction) {
        UniversalRecyclerView recyclerView = this.historyLists[0];
        if (recyclerView == null) {
            return null;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof TransactionCell) {
                TransactionCell cell = (TransactionCell) child;
                if (cell.matches(transaction)) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.WalletTitle);
    }

    @Override
    public boolean onBackPressed(boolean invoked) {
        if (this.scanOverlay != null) {
            if (invoked) {
                this.scanOverlay.close();
            }
            return false;
        }
        if (this.historySearchTabs != null && this.historySearchTabs.isOpen()) {
            if (invoked) {
                this.historySearchTabs.setOpen(false);
            }
            return false;
        }
        return super.onBackPressed(invoked);
    }

    @Override
    public void onBeginSlide() {
        if (this.headerSnapHelper != null) {
            this.headerSnapHelper.cancelGesture();
        }
        if (this.listView != null) {
            this.listView.stopScroll();
        }
        UniversalRecyclerView currentHistoryList = getCurrentHistoryList();
        if (currentHistoryList != null) {
            currentHistoryList.stopScroll();
        }
        super.onBeginSlide();
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.object instanceof TL_wallet.nftItem) {
            openWalletCollectible((TL_wallet.nftItem) item.object);
        } else if (item.id == -10001 && this.nftsList != null) {
            // item -10001 asks for the next page of collectibles
            this.nftsList.load();
        } else if (item.object instanceof TL_wallet.walletTransaction) {
            openTransactionSheet(getContext(), this.currentAccount, (TL_wallet.walletTransaction) item.object, null, null, getResourceProvider());
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Notifications are shared by all accounts, so events for another account are ignored.
        if (account != this.currentAccount) {
            return;
        }
        // A null balanceView means the views are not built yet, and the wallet update is skipped.
        if (id == NotificationCenter.walletUpdate && this.balanceView != null) {
            update();
            Iterator<Runnable> it = this.updateRunnables.iterator();
            while (it.hasNext()) {
                Runnable runnable = it.next();
                runnable.run();
            }
        } else if (id == NotificationCenter.starBalanceUpdated) {
            updateWalletTopPanel();
        } else if (id == NotificationCenter.didSetOrRemoveTwoStepPassword) {
            // A password object in the payload is applied directly; otherwise the state is fetched
            // again.
            if (args.length > 0 && (args[0] instanceof TL_account.Password)) {
                updatePasswordState((TL_account.Password) args[0]);
            } else {
                requestPassword();
            }
        } else if (id == NotificationCenter.walletTransactionsUpdate && args.length > 0 && args[0] == this.transactionsList) {
            if (this.listView == null || this.listView.adapter == null) {
                return;
            }
            // An empty list with more pages still available starts a load, so the first page
            // arrives without the user scrolling.
            if (this.transactionsList.transactions.isEmpty() && !this.transactionsList.isEndReached()) {
                this.transactionsList.load();
            }
            updateHistory(true);
        }
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        GramWallet wallet = GramWallet.getInstance(this.currentAccount);
        updateWalletTopPanel();
        items.add(UItem.asCustomShadow(this.walletTopPanelContainer));
        this.cardItemPosition = items.size();
        items.add(UItem.asCustomShadow(this.cardShadowView, true));
        items.add(UItem.asCustomShadow(this.buttonsContainer));
        boolean shouldShowLearnCells = shouldShowLearnCells();
        this.showingLearnCells = shouldShowLearnCells;
        if (shouldShowLearnCells) {
            items.add(LearnCell.Factory.of(R.drawable.wallet_learn_instant, LocaleController.getString(R.string.WalletSendInstantly), LocaleController.getString(R.string.WalletSendInstantlyInfo)));
            items.add(LearnCell.Factory.of(R.drawable.wallet_learn_fees, LocaleController.getString(R.string.WalletNoFees), LocaleController.getString(R.string.WalletNoFeesInfo)));
            items.add(LearnCell.Factory.of(R.drawable.wallet_learn_verified, LocaleController.getString(R.string.WalletBlockchainVerified), LocaleController.getString(R.string.WalletBlockchainVerifiedInfo)));
            items.add(UItem.asCustomShadow(this.tosSpacer));
        } else if (this.historyLayout != null) {
            // The protect banner appears only when the password state has loaded, no password is
            // set and the balance is above 500000000.
            if (this.loadedPassword && !this.hasPassword && wallet.getBalance() > 500000000) {
                items.add(UItem.asCustom(this.protectAccountContainer));
            }
            items.add(UItem.asFullscreenCustom(this.historyLayout, 0, true));
        }
        // Every rebuild hides the terms text: any running fade is cancelled, alpha goes to 0 and
        // the view becomes INVISIBLE (4), which keeps its layout space, and termsVisible goes back
        // to false.
        if (this.tosText != null) {
            this.termsVisible = false;
            this.tosText.animate().cancel();
            this.tosText.setAlpha(0.0f);
            this.tosText.setVisibility(4);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Prepares the card material from the application context before any card view exists.
        WalletCard2DMaterial.prewarm(ApplicationLoader.applicationContext);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.walletUpdate);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.starBalanceUpdated);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.walletTransactionsUpdate);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword);
        GramWallet wallet = GramWallet.getInstance(this.currentAccount);
        this.nftsList = wallet.getCollectibles();
        this.nftsList.subscribe(this.onNftsChanged);
        // Runs any earlier listener handle before replacing it, so repeated creation never leaves
        // two listeners running.
        if (this.cancelListen != null) {
            this.cancelListen.run();
        }
        this.cancelListen = wallet.listen();
        requestPassword();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        destroyScanOverlay();
        AndroidUtilities.cancelRunOnUIThread(this.hideCardFloat);
        if (this.cardFloatAnimator != null) {
            this.cardFloatAnimator.cancel();
        }
        if (this.giftStickers != null) {
            this.giftStickers.dispose();
        }
        if (this.card != null) {
            this.card.setOnFrontContentPresented(null);
        }
        this.balanceReturningToCard = false;
        cancelHistoryTabsAnimation();
        if (this.nftsList != null) {
            this.nftsList.unsubscribe(this.onNftsChanged);
        }
        stopCardOverscrollTracking();
        if (this.headerSnapHelper != null) {
            this.headerSnapHelper.attachToRecyclerView(null);
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.walletUpdate);
        getNotificationCenter().removeObserver(this, NotificationCenter.starBalanceUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransactionsUpdate);
        getNotificationCenter().removeObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword);
        AndroidUtilities.removeFromParent(this.balanceOverlay);
        if (this.transactionsList != null) {
            this.transactionsList.cancel();
        }
        super.onFragmentDestroy();
        if (this.cancelListen != null) {
            this.cancelListen.run();
            this.cancelListen = null;
        }
    }

    @Override
    public void onInsets(int left, int top, int right, int bottom) {
        // Applies the bottom inset as list padding with clipToPadding off, so rows scroll behind
        // the navigation area while the last row can still scroll clear of it. The terms text sits
        // 24dp above that inset.
        this.listView.setPadding(0, 0, 0, bottom);
        this.listView.setClipToPadding(false);
        if (this.tosText != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.tosText.getLayoutParams();
            lp.bottomMargin = bottom + AndroidUtilities.dp(24.0f);
            this.tosText.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        if (view instanceof WalletGiftCell) {
            if (this.giftStickers != null) {
                this.giftStickers.showMenu((WalletGiftCell) view);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onPause() {
        // The scanner overlay is destroyed on pause and does not come back on resume.
        super.onPause();
        destroyScanOverlay();
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // 44 is the camera request for the QR scanner
        if (requestCode == 44 && getParentActivity() != null) {
            // A first result of 0 (PERMISSION_GRANTED) retries opening the scanner; a denial or an
            // empty result shows a dialog offering the system settings.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openWalletQrScanner();
            } else {
                new AlertDialog.Builder(getParentActivity()).setMessage(AndroidUtilities.replaceTags(LocaleController.getString(R.string.QRCodePermissionNoCameraWithHint))).setPositiveButton(LocaleController.getString(R.string.PermissionOpenSettings), (dialog, which) -> {
                    try {
                        // A package: URI with APPLICATION_DETAILS_SETTINGS opens this app's
                        // settings page; if the start fails, the exception is only logged.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName()));
                        getParentActivity().startActivity(intent);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }).setNegativeButton(LocaleController.getString(R.string.ContactsPermissionAlertNotNow), null).setTopAnimation(R.raw.permission_request_camera, 72, false, Theme.getColor(Theme.key_dialogTopBackground)).setTopBackgroundColorKey(Theme.key_dialogTopBackground, null).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.actionBar != null) {
            this.actionBar.post(this::attachBalanceOverlay);
        }
        GramWallet wallet = GramWallet.getInstance(this.currentAccount);
        wallet.invalidateState();
        if (this.nftsList != null && wallet.isReady()) {
            this.nftsList.invalidate();
        }
        update();
        if (this.listView != null) {
            updateHistory(true);
        }
    }

    @Override
    public void onThemeColorsChanged() {
        super.onThemeColorsChanged();
        try {
            if (this.balanceView != null && this.usdBalanceView != null && this.card != null) {
                updateBalanceTransitionColors(this.balanceTransitionProgress);
            }
            if (this.card != null && this.addFundsButton != null && this.sendButton != null) {
                updateButtonColors(this.card.getStickerStyle());
            }
            if (this.tosText != null) {
                this.tosText.invalidate();
            }
            if (this.oldWalletsButtonText != null) {
                this.oldWalletsButtonText.invalidate();
            }
            if (this.gramEarningsButtonText != null) {
                this.gramEarningsButtonText.invalidate();
            }
            if (this.walletTopPanel != null) {
                this.walletTopPanel.invalidate();
            }
        } catch (Exception exception) {
            FileLog.e(exception);
        }
    }

    /**
     * Switches to the transactions page, rebuilds history without animation and scrolls the main
     * list to the top. It then updates the inner adapter synchronously so its items are current
     * before the search.
     */
    public void prepareSendLanding(TL_wallet.walletTransaction transaction) {
        showTransactions();
        updateHistory(false);
        if (this.listView != null) {
            this.listView.stopScroll();
            this.listView.layoutManager.scrollToPositionWithOffset(0, 0);
            UniversalRecyclerView recyclerView = this.historyLists[0];
            if (recyclerView != null) {
                recyclerView.stopScroll();
                recyclerView.adapter.update(false);
                for (int position = 0; position < recyclerView.adapter.getItemCount(); position++) {
                    UItem item = recyclerView.adapter.getItem(position);
                    if (item != null && (item.object instanceof TL_wallet.walletTransaction)) {
                        TL_wallet.walletTransaction itemTransaction = (TL_wallet.walletTransaction) item.object;
                        // A row matches when its source object is the same instance as the
                        // transaction or when GramWallet.transactionMatches accepts it; the first
                        // match is scrolled to the top. With no match, both lists stay at the top.
                        if (TransactionCell.Factory.sourceOf(itemTransaction) == transaction || GramWallet.transactionMatches((TL_wallet.walletTransaction) item.object, transaction)) {
                            recyclerView.layoutManager.scrollToPositionWithOffset(position, 0);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes search first. If no collectibles exist yet, only the pending flag is set, and the
     * pager is not moved to page 1.
     */
    public void showCollectibles() {
        if (this.historySearchTabs != null) {
            this.historySearchTabs.setOpen(false);
        }
        if (!this.hasCollectibles) {
            this.pendingShowCollectibles = true;
            return;
        }
        this.pendingShowCollectibles = false;
        this.tab = 1;
        if (this.historyPager != null) {
            this.historyPager.setPosition(1);
        }
    }

    /**
     * Clearing the pending flag stops a later arrival of collectibles from pulling the pager away
     * from transactions.
     */
    public void showTransactions() {
        this.pendingShowCollectibles = false;
        if (this.historySearchTabs != null) {
            this.historySearchTabs.setOpen(false);
        }
        this.tab = 0;
        if (this.historyPager != null) {
            this.historyPager.setPosition(0);
        }
    }
}
