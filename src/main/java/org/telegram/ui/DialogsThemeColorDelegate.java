/*
 * Sends theme color changes to DialogsActivity.onThemeColorsUpdated, while DialogsThemeDelegate
 * calls onThemeColorsSet instead. Animation progress goes to the shared default.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

// Second theme delegate that notifies DialogsActivity when a color is set.
public final class DialogsThemeColorDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final DialogsActivity activity;

    public DialogsThemeColorDelegate(DialogsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didSetColor() {
        DialogsActivity.onThemeColorsUpdated(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        // The activity does not receive the progress value; only the default handler gets it,
        // together with this delegate.
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

}
