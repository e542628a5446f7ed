package org.telegram.ui;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;

/** A list screen under a gradient header. Only its theme delegate's members are here (HandlerHostFragment). */
public class GradientHeaderActivity extends HandlerHostFragment {

    public GradientHeaderActivity() {
        super(R.string.GradientHeaderTitle);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new GradientHeaderThemeDelegate(this);
    }

    public static void onThemeColorsSet(GradientHeaderActivity activity) {
        rebind(activity);
    }
}
