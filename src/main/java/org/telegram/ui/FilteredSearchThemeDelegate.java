/*
 * Forwards didSetColor from a ThemeDescription to FilteredSearchView.onThemeColorsSet for the
 * captured view. Animation progress is left to ThemeDescriptionDefaults, which receives this
 * delegate as its first argument.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

// Theme delegate that notifies FilteredSearchView when a color is set.
public final class FilteredSearchThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final FilteredSearchView searchView;

    public FilteredSearchThemeDelegate(FilteredSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void didSetColor() {
        FilteredSearchView.onThemeColorsSet(searchView);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

}
