/*
 * Reapplies a SearchServiceManageFragment's theme colors whenever the theme system reports a color
 * change. It calls SearchServiceManageFragment.refreshThemeColors with the fragment captured at
 * construction.
 */
package app.search.manage;

import com.lanmerex.search.manage.SearchServiceManageFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * 主题刷新委托
 */
public final class SearchServiceManageThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceManageFragment fragment;

    public SearchServiceManageThemeDelegate(SearchServiceManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceManageFragment.refreshThemeColors(this.fragment);
    }
}
