/*
 * Holds a SearchServiceSearchFragment and, on every didSetColor, passes it to the static
 * SearchServiceSearchFragment.applyThemeRequest; it is the third of three delegates built around
 * this fragment type. onAnimationProgress only forwards to the ThemeDescriptionDelegate default
 * implementation.
 */
package search.theme.delegates;

import com.lanmerex.search.SearchServiceSearchFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class SearchServiceSearchThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceSearchFragment fragment;

    public SearchServiceSearchThemeDelegate(SearchServiceSearchFragment searchServiceSearchFragment) {
        this.fragment = searchServiceSearchFragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceSearchFragment.applyThemeRequest(this.fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
