/*
 * Forwards color-change notifications to a SearchFaceActivity: didSetColor calls the static
 * SearchFaceActivity.onThemeColorsChanged with the stored activity. The override of
 * onAnimationProgress delegates to the interface default and adds no behavior.
 */
package search.theme.delegates;

import com.lanmerex.search.SearchFaceActivity;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class SearchFaceThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchFaceActivity activity;

    public SearchFaceThemeDelegate(SearchFaceActivity searchFaceActivity) {
        this.activity = searchFaceActivity;
    }

    @Override
    public final void didSetColor() {
        SearchFaceActivity.onThemeColorsChanged(this.activity);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
