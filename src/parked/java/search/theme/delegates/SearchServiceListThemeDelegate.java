/*
 * Ties theme color changes on a SearchServiceSearchFragment to its static applyThemeToTabs, with
 * each didSetColor passing the stored fragment there. Two sibling delegates wrap the same fragment
 * type but call other static methods, so the class chosen decides which update runs.
 */
package search.theme.delegates;

import com.lanmerex.search.SearchServiceSearchFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class SearchServiceListThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceSearchFragment fragment;

    public SearchServiceListThemeDelegate(SearchServiceSearchFragment searchServiceSearchFragment) {
        this.fragment = searchServiceSearchFragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceSearchFragment.applyThemeToTabs(this.fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
