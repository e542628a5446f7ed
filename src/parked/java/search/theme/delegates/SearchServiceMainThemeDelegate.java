/*
 * Wraps a SearchServiceSearchFragment so that each didSetColor runs the static
 * SearchServiceSearchFragment.applyResultBackgroundAction on it; unlike the sibling delegates for
 * the same fragment, this one targets that method. onAnimationProgress falls back to the interface
 * default.
 */
package search.theme.delegates;

import com.lanmerex.search.SearchServiceSearchFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class SearchServiceMainThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceSearchFragment fragment;

    public SearchServiceMainThemeDelegate(SearchServiceSearchFragment searchServiceSearchFragment) {
        this.fragment = searchServiceSearchFragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceSearchFragment.applyResultBackgroundAction(this.fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
