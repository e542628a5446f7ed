/*
 * Reapplies a SearchServiceSearchFragment's theme colors whenever the theme system reports a color
 * change. It calls SearchServiceSearchFragment.refreshThemeColors with the fragment captured at
 * construction.
 */
package app.search.state;

import com.lanmerex.search.SearchServiceSearchFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * 主题刷新委托
 */
public final class SearchServiceFragmentThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceSearchFragment fragment;

    public SearchServiceFragmentThemeDelegate(SearchServiceSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceSearchFragment.refreshThemeColors(this.fragment);
    }
}
