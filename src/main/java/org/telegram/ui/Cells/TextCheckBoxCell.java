/*
 * A row with a label and a square check box (the kinds of chat in the auto-download sheet).
 */
package org.telegram.ui.Cells;

import android.content.Context;

import org.telegram.ui.ActionBar.Theme;

public class TextCheckBoxCell extends CheckBoxCell {

    public TextCheckBoxCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context, 1, resourcesProvider);
    }

    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider) {
        setText(text, null, checked, divider);
    }
}
