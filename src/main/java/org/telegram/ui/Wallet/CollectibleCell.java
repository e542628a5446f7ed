package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalRecyclerView;

/**
 * A collectible in the wallet's grid: its picture (the placeholder where it has none) over its
 * name. The row carries the collectible as its object.
 */
public class CollectibleCell extends LinearLayout {

    private final Theme.ResourcesProvider resourcesProvider;
    private final BackupImageView imageView;
    private final TextView nameView;

    public CollectibleCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setOrientation(VERTICAL);
        setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6));
        imageView = new BackupImageView(context);
        imageView.setRoundRadius(AndroidUtilities.dp(12));
        addView(imageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 110));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 6, 0, 0));
    }

    public void set(TL_wallet.nftItem item) {
        Drawable placeholder = getContext().getResources().getDrawable(R.drawable.wallet_nft_placeholder).mutate();
        placeholder.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider), PorterDuff.Mode.SRC_IN));
        ImageLocation location = getImage(item, false);
        if (location != null) {
            imageView.setImage(location, "110_110", placeholder, item);
        } else {
            imageView.setImageDrawable(placeholder);
        }
        nameView.setText(TextUtils.isEmpty(item.name) ? WalletCardComponent.formatCardAddress(item.address) : item.name);
    }

    /** The collectible's picture (the gift's sticker; thumb: its small thumbnail); null when it has none. */
    public static ImageLocation getImage(TL_wallet.nftItem item, boolean thumb) {
        if (item == null || item.gift == null) {
            return null;
        }
        TLRPC.Document document = item.gift.getDocument();
        if (document == null) {
            return null;
        }
        if (thumb && document.thumbs != null && !document.thumbs.isEmpty()) {
            return ImageLocation.getForDocument(document.thumbs.get(0), document);
        }
        return ImageLocation.getForDocument(document);
    }

    public static class Factory extends UItem.UItemFactory<CollectibleCell> {
        static {
            setup(new Factory());
        }

        public static UItem of(TL_wallet.nftItem item) {
            UItem uItem = UItem.ofFactory(Factory.class);
            uItem.object = item;
            return uItem;
        }

        @Override
        public CollectibleCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
            return new CollectibleCell(context, resourcesProvider);
        }

        @Override
        public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
            ((CollectibleCell) view).set((TL_wallet.nftItem) item.object);
        }

        @Override
        public boolean equals(UItem oldItem, UItem newItem) {
            return oldItem.object == newItem.object;
        }
    }
}
