/*
 * Reacts to theme color changes by calling FilterCreateActivity.onThemeColorsSet with the captured
 * activity. Animation progress goes to the ThemeDescriptionDefaults handler along with this
 * delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

// Theme delegate that notifies FilterCreateActivity when a color is set.
public final class FilterCreateThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final FilterCreateActivity activity;

    public FilterCreateThemeDelegate(FilterCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didSetColor() {
        // Called once for each didSetColor, with no color value supplied.
        FilterCreateActivity.onThemeColorsSet(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

}
