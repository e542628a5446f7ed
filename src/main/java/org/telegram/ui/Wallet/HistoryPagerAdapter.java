/*
 * Supplies the pages of the wallet history pager: transactions always, and collectibles as a
 * second page only while wallet.hasCollectibles is set. Each page is a UniversalRecyclerView built
 * once and cached in wallet.historyLists. It is filled through the wallet's fill methods, and
 * scrolling drives further loading through the wallet. Binding only asks the wallet to refresh the
 * page.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;

class HistoryPagerAdapter extends ViewPagerFixed.Adapter {
    final WalletActivity wallet;
    final Context context;
    public HistoryPagerAdapter(WalletActivity wallet, Context context) {
        this.wallet = wallet;
        this.context = context;
    }
    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each page its own type, so createView can
        // index historyLists with it.
        return position;
    }

    @Override
    public View createView(int viewType) {
        // A cached list is returned unchanged, so rebinding keeps its items and scroll position.
        if (wallet.historyLists[viewType] != null) return wallet.historyLists[viewType];

        // page 0 lists transactions, page 1 lists collectibles
        UniversalRecyclerView listView = new UniversalRecyclerView(context, wallet.currentAccount, wallet.classGuid, false,
                (items, adapter) -> {
                    if (viewType == 0) {
                        wallet.fillTransactions(items, adapter);
                    } else {
                        wallet.fillCollectibles(items, adapter);
                    }
                },
                wallet::onClick,
                wallet::onLongClick,
                wallet.resourceProvider,
                viewType == 1 ? 3 : -1,
                1
        ) {
            @Override
                public boolean shouldClipChildToSection(View child) {
                    // Raised transaction cells may draw outside their section's clip. Every other
                    // child is clipped.
                    return !(child instanceof TransactionCell) || !((TransactionCell) child).isRaised();
                }
        };

        if (viewType == 1) {
            listView.setPadding(dp(9), dp(4), dp(9), dp(12));
        }
        listView.setFocusableInTouchMode(false);
        listView.setClipChildren(false);
        listView.setClipToPadding(false);
        if (viewType == 0) {
            listView.setSections();
        } else {
            listView.setSelectorType(9);
            listView.setSelectorDrawableColor(0);
        }
        listView.adapter.setApplyBackground(false);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting a drag on either page hides the search keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && wallet.historySearchTabs != null) {
                    wallet.historySearchTabs.dismissKeyboard();
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll event, so how often it fetches is left to the wallet's load
                // methods. The collectibles load is posted to run after the current scroll pass,
                // while transactions load at once.
                if (viewType == 0) {
                    wallet.loadMoreTransactions();
                } else {
                    recyclerView.post(()->wallet.loadMoreNfts());
                }
            }
        });
        wallet.historyLists[viewType] = listView;
        return wallet.historyLists[viewType];
    }

    @Override
    public int getItemCount() {
        return wallet.hasCollectibles ? 2 : 1;
    }

    @Override
    public void bindView(View view, int position, int viewType) {
        // Bind does not rebuild the list; it only asks the wallet to refresh that page, passing
        // false.
        wallet.updateHistoryPage((UniversalRecyclerView) view, false);
    }

    @Override
    public CharSequence getItemTitle(int position) {
        return LocaleController.getString(position == 0 ? R.string.WalletTransactions : R.string.WalletCollectibles);
    }
}
