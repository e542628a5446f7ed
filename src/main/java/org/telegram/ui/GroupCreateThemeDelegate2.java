/*
 * Adapts a GroupCreateFinalActivity to the theme-description callback interface. A color change
 * calls the activity's static updateThemeColors with the held instance, and animation progress
 * goes to ThemeDescriptionDefaults with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class GroupCreateThemeDelegate2 implements ThemeDescription.ThemeDescriptionDelegate {

    public final GroupCreateFinalActivity activity;

    public GroupCreateThemeDelegate2(GroupCreateFinalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        GroupCreateFinalActivity.updateThemeColors(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
