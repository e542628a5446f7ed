/*
 * Theme callback tied to one LanmerexContactsActivity. When theme colors are set, it refreshes that
 * activity's colors, and it forwards animation progress to ThemeDescriptionDefaults, passing itself
 * along.
 */
package app.contacts.theme;

import com.lanmerex.contact.LanmerexContactsActivity;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ContactsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    /**
     * The activity whose colors get refreshed; it is fixed at construction.
     */
    public final LanmerexContactsActivity activity;

    public ContactsThemeDelegate(LanmerexContactsActivity activity) {
        this.activity = activity;
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public final void didSetColor() {
        // Runs after a theme color is applied and hands the work to the activity's static refresh.
        LanmerexContactsActivity.refreshColorsFor(this.activity);
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
