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
 * The chat's edit screens (ChatEditActivity and the screens it opens) fill the list on this base,
 * with its text fields and Done item.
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

    /** A text field row of an edit screen. */
    static org.telegram.ui.Components.EditTextBoldCursor field(android.content.Context context, String hint, boolean multiline, CharSequence text) {
        org.telegram.ui.Components.EditTextBoldCursor field = new org.telegram.ui.Components.EditTextBoldCursor(context);
        field.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 17);
        field.setHint(hint);
        field.setSingleLine(!multiline);
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | (multiline ? android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        field.setText(text);
        field.setSelection(field.length());
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        field.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        field.setPadding(org.telegram.messenger.AndroidUtilities.dp(21), org.telegram.messenger.AndroidUtilities.dp(12),
                org.telegram.messenger.AndroidUtilities.dp(21), org.telegram.messenger.AndroidUtilities.dp(12));
        return field;
    }

    /** The action bar's Done item, which runs onDone; back closes the screen. */
    void addDoneItem(Runnable onDone) {
        actionBar.createMenu().addItem(1, LocaleController.getString(org.telegram.messenger.R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new org.telegram.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    onDone.run();
                }
            }
        });
    }
}
