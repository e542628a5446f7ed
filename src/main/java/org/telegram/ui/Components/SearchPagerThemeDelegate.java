/*
 * Refreshes a SearchViewPager when the theme changes. didSetColor calls the pager's static
 * updateThemeColors. Animation progress goes to ThemeDescriptionDefaults with this delegate as
 * receiver rather than to the pager.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class SearchPagerThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchViewPager pager;

    public SearchPagerThemeDelegate(SearchViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void didSetColor() {
        SearchViewPager.updateThemeColors(pager);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
