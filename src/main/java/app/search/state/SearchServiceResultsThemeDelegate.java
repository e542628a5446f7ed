/*
 * Reapplies a SearchServiceSearchFragment's pager background whenever the theme system reports a
 * color change. It calls SearchServiceSearchFragment.applyPagerBackgroundFor with the fragment
 * captured at construction.
 */
package app.search.state;

import com.lanmerex.search.SearchServiceSearchFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * 主题刷新委托
 */
public final class SearchServiceResultsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceSearchFragment fragment;

    public SearchServiceResultsThemeDelegate(SearchServiceSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceSearchFragment.applyPagerBackgroundFor(this.fragment);
    }
}
