package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * The choice of the reaction a double tap on a message sets. Only the theme handler
 * ReactionsThemeDelegate is written yet; nothing opens this screen so far.
 */
public class ReactionsDoubleTapManageActivity extends BaseFragment {

    public ReactionsDoubleTapManageActivity(Bundle args) {
        super(args);
    }

    /** A theme colour was set: the page takes the new background and is drawn again. */
    public static void onThemeColorSet(ReactionsDoubleTapManageActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            activity.fragmentView.invalidate();
        }
    }
}
