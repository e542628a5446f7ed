/*
 * Sends each didSetColor from a ThemeDescription to DialogsActivity.onThemeColorsSet for the
 * captured activity, and hands animation progress to ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

// Theme delegate that notifies DialogsActivity when a color is set.
public final class DialogsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final DialogsActivity activity;

    public DialogsThemeDelegate(DialogsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didSetColor() {
        // No color value is passed; the handler receives only the activity.
        DialogsActivity.onThemeColorsSet(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

}
