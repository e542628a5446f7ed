/*
 * Theme callback for one LanmerexContactsActivityV2. Applying a color triggers that screen's static
 * color refresh, and theme animation progress goes to ThemeDescriptionDefaults along with this
 * delegate.
 */
package app.contacts.theme;

import com.lanmerex.contact.LanmerexContactsActivityV2;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ContactsV2ThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    /**
     * The V2 screen this delegate recolors; it never changes after construction.
     */
    public final LanmerexContactsActivityV2 activity;

    public ContactsV2ThemeDelegate(LanmerexContactsActivityV2 activity) {
        this.activity = activity;
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public final void didSetColor() {
        // Invoked once a theme color is set, so the V2 contacts screen repaints with the new
        // palette.
        LanmerexContactsActivityV2.refreshColorsFor(this.activity);
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public void onAnimationProgress(float f) {
        ThemeDescriptionDefaults.onAnimationProgress(this, f);
    }
}
