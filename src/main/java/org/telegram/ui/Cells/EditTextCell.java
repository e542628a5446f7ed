package org.telegram.ui.Cells;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A one-line text field row with a hint, holding at most maxLength characters. */
public class EditTextCell extends FrameLayout {

    public final EditText editText;

    public EditTextCell(Context context, String hint, int maxLength, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 21, 4, 21, 4));
        setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
    }
}
