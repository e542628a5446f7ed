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
}
