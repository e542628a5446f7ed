/*
 * Adapts an InviteContactsActivity to the theme-description callback interface. A color change
 * calls the activity's static updateThemeColors with the held instance, and animation progress
 * goes to ThemeDescriptionDefaults with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class InviteContactsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final InviteContactsActivity activity;

    public InviteContactsThemeDelegate(InviteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        InviteContactsActivity.updateThemeColors(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
