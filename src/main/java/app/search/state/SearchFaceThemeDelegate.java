/*
 * Refreshes a SearchFaceActivity's action bar whenever the theme system reports a color change. It
 * does this by passing the activity captured at construction to
 * SearchFaceActivity.refreshActionBar.
 */
package app.search.state;

import com.lanmerex.search.SearchFaceActivity;

import org.telegram.ui.ActionBar.ThemeDescription;

/**
 * 主题刷新委托
 */
public final class SearchFaceThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchFaceActivity activity;

    public SearchFaceThemeDelegate(SearchFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        SearchFaceActivity.Companion.refreshActionBar(this.activity);
    }
}
