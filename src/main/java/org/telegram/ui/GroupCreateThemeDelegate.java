/*
 * Forwards each didSetColor to GroupCreateActivity.onThemeColorsSet for the captured activity.
 * Animation progress is passed, together with this delegate, to the shared
 * ThemeDescriptionDefaults handler.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

// Theme delegate that notifies GroupCreateActivity when a color is set.
public final class GroupCreateThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final GroupCreateActivity activity;

    public GroupCreateThemeDelegate(GroupCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didSetColor() {
        GroupCreateActivity.onThemeColorsSet(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

}
