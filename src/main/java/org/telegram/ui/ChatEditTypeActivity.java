package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** A group's or channel's type: public with a username, or private with an invite link. Only its theme delegate's members are here (HandlerHostFragment). */
public class ChatEditTypeActivity extends HandlerHostFragment {

    public ChatEditTypeActivity() {
        super(R.string.ChatEditTypeTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatEditTypeThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatEditTypeActivity activity) {
        rebind(activity);
    }
}
