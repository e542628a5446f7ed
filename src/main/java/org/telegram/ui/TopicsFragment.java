package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The topics of a forum group. The dialog pickers hand it to their delegates when a topic was
 * picked inside it; its list of topics is not written yet.
 */
public class TopicsFragment extends BaseFragment {

    public TopicsFragment(Bundle args) {
        super(args);
    }
}
