/*
 * A list's empty state that is either a spinner (while the list loads, the initial state) or a
 * grey text such as "No results" (after showTextView). The text sits in the middle of the view
 * with setShowAtCenter(true), else in its upper part, above where a keyboard would be.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class EmptyTextProgressView extends FrameLayout {

    private final TextView textView;
    private final View progressView;

    public EmptyTextProgressView(Context context) {
        super(context);

        progressView = new View(context);
        progressView.setBackground(new CircularProgressDrawable(AndroidUtilities.dp(32), AndroidUtilities.dp(3), Theme.getColor(Theme.key_emptyListPlaceholder)));
        addView(progressView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setTextColor(Theme.getColor(Theme.key_emptyListPlaceholder));
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(GONE);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 20, 100, 20, 0));

        // Taps on the empty area don't reach the views under it.
        setOnTouchListener((v, event) -> true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** Hides the spinner and shows the text. */
    public void showTextView() {
        progressView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }

    public void setShowAtCenter(boolean value) {
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.gravity = value ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.topMargin = value ? 0 : AndroidUtilities.dp(100);
        textView.setLayoutParams(params);
    }
}
