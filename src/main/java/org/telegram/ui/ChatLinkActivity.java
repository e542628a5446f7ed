package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** The discussion group linked to a channel, or the channel a group discusses. Only its theme delegate's members are here (HandlerHostFragment). */
public class ChatLinkActivity extends HandlerHostFragment {

    public ChatLinkActivity() {
        super(R.string.ChatLinkTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatLinkThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatLinkActivity activity) {
        rebind(activity);
    }
}
