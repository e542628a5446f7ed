package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/**
 * A screen of which only the members its first-commit handlers call are written yet: its title
 * and its theme delegate, which binds the (still empty) list again when a theme colour changes.
 * Nothing opens these screens yet.
 */
abstract class HandlerHostFragment extends UniversalFragment {

    private final int titleRes;

    HandlerHostFragment(int titleRes) {
        this.titleRes = titleRes;
    }

    /** The screen's theme delegate (its first-commit handler). */
    abstract ThemeDescription.ThemeDescriptionDelegate themeDelegate();

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(titleRes);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, themeDelegate(), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    static void rebind(UniversalFragment fragment) {
        if (fragment.listView != null) {
            fragment.listView.adapter.notifyDataSetChanged();
        }
    }
}
