/*
 * Reapplies a SearchServiceSearchFragment's theme colors at once whenever the theme system reports
 * a color change. It calls SearchServiceSearchFragment.refreshThemeColorsNow with the fragment
 * captured at construction.
 */
package app.search.state;

import com.lanmerex.search.SearchServiceSearchFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * 主题刷新委托
 */
public final class SearchServiceHeaderThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceSearchFragment fragment;

    public SearchServiceHeaderThemeDelegate(SearchServiceSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceSearchFragment.refreshThemeColorsNow(this.fragment);
    }
}
