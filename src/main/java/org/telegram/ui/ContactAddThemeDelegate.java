/*
 * Routes theme callbacks for ContactAddActivity: didSetColor calls
 * ContactAddActivity.onThemeColorSet with the held activity, and animation progress goes to
 * ThemeDescriptionDefaults along with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ContactAddThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ContactAddActivity activity;

    public ContactAddThemeDelegate(ContactAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ContactAddActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
