package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** Which reactions members of a group or channel may use. Only its theme delegate's members are here (HandlerHostFragment). */
public class ChatReactionsEditActivity extends HandlerHostFragment {

    public ChatReactionsEditActivity() {
        super(R.string.ChatReactionsTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatReactionsThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatReactionsEditActivity activity) {
        rebind(activity);
    }
}
