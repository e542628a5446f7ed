package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** A member's admin or banned rights in a group or channel. Only its theme delegate's members are here (HandlerHostFragment). */
public class ChatRightsEditActivity extends HandlerHostFragment {

    public ChatRightsEditActivity() {
        super(R.string.ChatRightsTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatRightsThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatRightsEditActivity activity) {
        rebind(activity);
    }
}
