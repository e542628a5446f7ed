package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * The choice of the colour a user's or channel's name and replies show in. Only the theme handler
 * PeerColorThemeDelegate is written yet; nothing opens this screen so far.
 */
public class PeerColorActivity extends BaseFragment {

    public PeerColorActivity(Bundle args) {
        super(args);
    }

    /** A theme colour was set: the page takes the new background and is drawn again. */
    public static void onDidSetColor(PeerColorActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            activity.fragmentView.invalidate();
        }
    }
}
