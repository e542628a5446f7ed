/*
 * Bridges theme updates to a ColorPicker: when a theme description applies a color, the picker
 * refreshes through ColorPicker.updateThemeColors. Animation progress goes to the shared
 * ThemeDescriptionDefaults handler instead.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ColorPickerThemeListener implements ThemeDescription.ThemeDescriptionDelegate {
    public final ColorPicker picker;

    public ColorPickerThemeListener(ColorPicker colorPicker) {
        this.picker = colorPicker;
    }

    @Override
    public final void didSetColor() {
        ColorPicker.updateThemeColors(this.picker);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
