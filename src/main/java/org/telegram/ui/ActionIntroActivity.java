package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** The intro screen shown before an action (a QR sign-in, a changed number, nearby people): its picture, text and button. Only its theme delegate's members are here (HandlerHostFragment). */
public class ActionIntroActivity extends HandlerHostFragment {

    public ActionIntroActivity() {
        super(R.string.ActionIntroTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ActionIntroThemeDelegate(this);
    }

    public static void onThemeColorSet(ActionIntroActivity activity) {
        rebind(activity);
    }
}
