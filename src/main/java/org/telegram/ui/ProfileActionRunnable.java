/*
 * Packages a deferred ProfileActivity view action. The constructor captures a view, a key, a
 * position, a checked-state array, item labels and a label, and run later passes them all to the
 * static ProfileActivity.runViewAction.
 */
package org.telegram.ui;

import android.view.View;

public final class ProfileActionRunnable implements Runnable {
    public final ProfileActivity activity;
    public final View view;
    public final String key;
    public final int position;
    /**
     * Both arrays are held by reference, so edits made before run executes are what the action
     * sees.
     */
    public final boolean[] checked;
    public final String[] items;
    public final String label;

    public ProfileActionRunnable(ProfileActivity activity, View view, String key, int position, boolean[] checked, String[] items, String label) {
        this.activity = activity;
        this.view = view;
        this.key = key;
        this.position = position;
        this.checked = checked;
        this.items = items;
        this.label = label;
    }

    @Override
    public final void run() {
        ProfileActivity.runViewAction(this.activity, this.view, this.key, this.position, this.checked, this.items, this.label);
    }
}
