/*
 * Re-syncs a SearchActivity's action bar colors whenever the theme system reports a color change.
 * It does this by passing the activity captured at construction to
 * SearchActivity.syncActionBarColors.
 */
package app.search.state;

import com.lanmerex.search.SearchActivity;

import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * 主题变更委托
 */
public final class SearchActivityThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchActivity activity;

    public SearchActivityThemeDelegate(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        SearchActivity.syncActionBarColors(this.activity);
    }
}
