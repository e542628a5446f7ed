package org.telegram.ui.Components.Premium;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.PremiumPreviewFragment;
import org.telegram.ui.Stories.StoriesController;

/**
 * Tells the user that a limit is reached (for now: active stories) and, for a free account, offers
 * premium with its higher limit.
 */
public class LimitReachedBottomSheet extends BottomSheet {

    public static final int TYPE_STORIES_COUNT = 14;

    public final int type;

    public LimitReachedBottomSheet(BaseFragment fragment, Context context, int type, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.type = type;
        boolean premium = UserConfig.getInstance(currentAccount).isPremium();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(16);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        title.setGravity(Gravity.CENTER);
        title.setText(LocaleController.getString("LimitReached", R.string.LimitReached));
        layout.addView(title);

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, pad, 0, pad);
        if (type == TYPE_ACCOUNTS) {
            // Every account slot the app offers without premium is signed in.
            text.setText(LocaleController.formatString("LimitReachedAccounts", R.string.LimitReachedAccounts, UserConfig.getActivatedAccountsCount()));
        } else if (type == TYPE_CHATS_IN_FOLDER) {
            org.telegram.messenger.MessagesController controller = org.telegram.messenger.MessagesController.getInstance(currentAccount);
            text.setText(LocaleController.formatString(R.string.LimitReachedChatInFolders, premium ? controller.dialogFiltersChatsLimitPremium : controller.dialogFiltersChatsLimitDefault));
        } else {
            int limit = premium ? StoriesController.PREMIUM_ACTIVE_LIMIT : StoriesController.ACTIVE_STORIES_LIMIT;
            text.setText(LocaleController.formatString("LimitReachedStoriesCount", R.string.LimitReachedStoriesCount, limit));
        }
        layout.addView(text);

        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xffffffff);
        button.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton));
        button.setPadding(pad, pad / 2, pad, pad / 2);
        if (premium || fragment == null) {
            button.setText(LocaleController.getString("OK", R.string.OK));
            button.setOnClickListener(v -> dismiss());
        } else {
            button.setText(LocaleController.getString("IncreaseLimit", R.string.IncreaseLimit));
            button.setOnClickListener(v -> {
                dismiss();
                fragment.presentFragment(new PremiumPreviewFragment(type == TYPE_ACCOUNTS ? "accounts" : "stories"));
            });
        }
        layout.addView(button);
        setCustomView(layout);
    }

    /** The sheet shown when every account slot is in use (the settings' add-account row). */
    public static final int TYPE_ACCOUNTS = 7;

    /** The sheet shown when a chat folder would hold more chats than allowed. */
    public static final int TYPE_CHATS_IN_FOLDER = 4;
}
