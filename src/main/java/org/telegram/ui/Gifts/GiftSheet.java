package org.telegram.ui.Gifts;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/**
 * The gift store sheet for a dialog. setBrowseCollectibles turns it to the collectibles on sale;
 * the messenger stand-in offers no gift catalog, so the sheet shows the store's empty state.
 */
public class GiftSheet extends BottomSheet {

    private final int currentAccount;
    private final long dialogId;
    private final TextView emptyView;

    public GiftSheet(Context context, int currentAccount, long dialogId, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.currentAccount = currentAccount;
        this.dialogId = dialogId;
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, AndroidUtilities.dp(32), 0, AndroidUtilities.dp(32));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
        emptyView.setText(LocaleController.getString(R.string.GiftStoreEmpty));
        setCustomView(emptyView);
        setTitle(LocaleController.getString(R.string.GiftStore));
    }

    /** Shows the collectible gifts on sale instead of the gifts to send. */
    public GiftSheet setBrowseCollectibles() {
        setTitle(LocaleController.getString(R.string.WalletCollectibles));
        return this;
    }
}
