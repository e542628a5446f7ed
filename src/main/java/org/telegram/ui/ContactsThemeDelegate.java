/*
 * Routes theme callbacks for ContactsActivity: didSetColor calls ContactsActivity.onThemeColorSet
 * with the held activity, and animation progress goes to ThemeDescriptionDefaults along with this
 * delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ContactsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ContactsActivity activity;

    public ContactsThemeDelegate(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ContactsActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
