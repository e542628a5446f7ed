package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * The messenger's home with its bottom tabs. Only the theme handler MainTabsThemeDelegate is
 * written yet; the program's home is HomeFragment's tabs.
 */
public class MainTabsActivity extends BaseFragment {

    public MainTabsActivity(Bundle args) {
        super(args);
    }

    /** A theme colour was set: the tabs' page takes the new background and is drawn again. */
    public static void onThemeDescriptionColorSet(MainTabsActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            activity.fragmentView.invalidate();
        }
    }
}
