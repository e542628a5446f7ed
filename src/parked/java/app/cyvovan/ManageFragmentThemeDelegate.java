/*
 * Adapts a SearchServiceManageFragment to ThemeDescription.ThemeDescriptionDelegate: each
 * didSetColor call passes the fragment held since construction to the static
 * SearchServiceManageFragment.refreshTheme. onAnimationProgress adds nothing and defers straight
 * to the interface's default method.
 */
package app.cyvovan;

import com.lanmerex.search.manage.SearchServiceManageFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class ManageFragmentThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final SearchServiceManageFragment fragment;

    public ManageFragmentThemeDelegate(SearchServiceManageFragment searchServiceManageFragment) {
        this.fragment = searchServiceManageFragment;
    }

    @Override
    public final void didSetColor() {
        SearchServiceManageFragment.refreshTheme(this.fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
