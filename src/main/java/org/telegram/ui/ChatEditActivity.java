package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** The edit screen of a group or channel: name, description, type, links and permissions. Only its theme delegate's members are here (HandlerHostFragment). */
public class ChatEditActivity extends HandlerHostFragment {

    public ChatEditActivity() {
        super(R.string.ChatEditTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatEditThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatEditActivity activity) {
        rebind(activity);
    }
}
