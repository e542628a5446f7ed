/*
 * Refreshes a PermanentLinkBottomSheet when the theme changes. didSetColor calls the sheet's
 * static updateThemeColors. Animation progress goes to ThemeDescriptionDefaults with this delegate as
 * receiver rather than to the sheet.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class PermanentLinkThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final PermanentLinkBottomSheet sheet;

    public PermanentLinkThemeDelegate(PermanentLinkBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void didSetColor() {
        PermanentLinkBottomSheet.updateThemeColors(sheet);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
