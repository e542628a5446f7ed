package org.telegram.ui.Stories;

import android.content.Intent;

/**
 * The full-screen story viewer kept on a fragment (BaseFragment.lastStoryViewer). Only what the
 * home screen asks of it is here: whether it is on screen, and an activity result for it. Opening
 * stories comes with the drawer's story row, which is not in the build yet, so no viewer is made.
 */
public class StoryViewer {

    private boolean isShowing;

    public boolean isShown() {
        return isShowing;
    }

    /** A result of an activity the viewer started; the viewer starts none yet, so it takes none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
