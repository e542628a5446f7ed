/*
 * Sends theme colour changes for one contacts layout to
 * ChatAttachAlertContactsLayout.onThemeColorsChanged. Animation progress uses
 * ThemeDescriptionDefaults.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ContactsLayoutThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatAttachAlertContactsLayout layout;

    public ContactsLayoutThemeDelegate(ChatAttachAlertContactsLayout chatAttachAlertContactsLayout) {
        this.layout = chatAttachAlertContactsLayout;
    }

    @Override
    public final void didSetColor() {
        ChatAttachAlertContactsLayout.onThemeColorsChanged(this.layout);
    }

    @Override
    public void onAnimationProgress(float progress) {
        // Progress steps do not reach the layout. Only a finished colour set does.
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
