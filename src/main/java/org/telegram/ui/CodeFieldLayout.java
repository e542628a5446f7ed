/*
 * The form that the passcode and two-step password screens show: a title, a line of help (or of
 * error, in red), one masked field and a Continue button. The button and the keyboard's done
 * action both run the screen's onDone with the field's text.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

class CodeFieldLayout extends LinearLayout {

    final TextView titleView;
    final TextView infoView;
    final EditTextBoldCursor field;
    final TextView button;
    private Utilities.Callback<String> onDone;

    CodeFieldLayout(Context context, boolean digits) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        setPadding(AndroidUtilities.dp(32), AndroidUtilities.dp(32), AndroidUtilities.dp(32), AndroidUtilities.dp(32));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTypeface(AndroidUtilities.bold());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        infoView.setGravity(Gravity.CENTER);
        addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 24));

        field = new EditTextBoldCursor(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        field.setSingleLine(true);
        field.setGravity(Gravity.CENTER);
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        field.setInputType(digits ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                done();
                return true;
            }
            return false;
        });
        addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        button = new TextView(context);
        button.setText(LocaleController.getString(R.string.Continue));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTypeface(AndroidUtilities.bold());
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        button.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8),
                Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_featuredStickers_addButton) & 0xddffffff));
        button.setOnClickListener(v -> done());
        addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 24, 0, 0));
    }

    private void done() {
        if (onDone != null) {
            onDone.run(field.getText().toString());
        }
    }

    /** Shows a step: its title, help line, hint and an empty focused field. */
    void setStep(CharSequence title, CharSequence info, CharSequence hint, Utilities.Callback<String> onDone) {
        this.onDone = onDone;
        titleView.setText(title);
        setInfo(info, false);
        field.setHint(hint);
        field.setText("");
        field.requestFocus();
    }

    void setInfo(CharSequence info, boolean error) {
        infoView.setText(info);
        infoView.setTextColor(Theme.getColor(error ? Theme.key_text_RedRegular : Theme.key_windowBackgroundWhiteGrayText));
    }

    /** Shows an error under the title and empties the field for another try. */
    void showError(CharSequence error) {
        setInfo(error, true);
        field.setText("");
        AndroidUtilities.shakeViewSpring(field);
    }

    /** The action bar of these screens: a back arrow that closes the fragment, and the title. */
    static void setUpActionBar(BaseFragment fragment, ActionBar actionBar, String title) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    fragment.finishFragment();
                }
            }
        });
    }

    /** A tappable row of a settings menu that these screens show after the form. */
    static void addRow(LinearLayout menu, String text, View.OnClickListener listener) {
        TextCell cell = new TextCell(menu.getContext());
        cell.setText(text, true);
        cell.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector), 2));
        cell.setOnClickListener(listener);
        menu.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
    }
}
