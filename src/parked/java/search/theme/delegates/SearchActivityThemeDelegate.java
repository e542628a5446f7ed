/*
 * Routes didSetColor to the static SearchActivity.onThemeColorsChanged, passing the SearchActivity
 * held since construction. onAnimationProgress only invokes the ThemeDescriptionDelegate default,
 * so it behaves as if it were not overridden.
 */
package search.theme.delegates;

import com.lanmerex.search.SearchActivity;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class SearchActivityThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchActivity activity;

    public SearchActivityThemeDelegate(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void didSetColor() {
        SearchActivity.onThemeColorsChanged(this.activity);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
