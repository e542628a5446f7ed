/*
 * A choice row of a picker: a main line, an optional second line in grey below it, and a round
 * check mark at the end that shows whether the row is the chosen one. A divider under the row
 * starts at the text.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CheckBox2;
import org.telegram.ui.Components.LayoutHelper;

public class TextCheckbox2Cell extends FrameLayout {

    private final LinearLayout textLayout;
    private final TextView textView;
    private final TextView valueTextView;
    private final CheckBox2 checkBox;
    private boolean needDivider;

    public TextCheckbox2Cell(Context context) {
        super(context);
        setWillNotDraw(false);
        setMinimumHeight(AndroidUtilities.dp(50));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        int gravity = (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(gravity);
        textLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3));
        valueTextView.setGravity(gravity);
        textLayout.addView(valueTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));

        addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, gravity, LocaleController.isRTL ? 56 : 21, 0, LocaleController.isRTL ? 21 : 56, 0));

        checkBox = new CheckBox2(context, 21);
        checkBox.setColor(Theme.key_featuredStickers_addedIcon, Theme.key_windowBackgroundWhiteHintText, Theme.key_windowBackgroundWhite);
        addView(checkBox, LayoutHelper.createFrame(24, 24, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
    }

    /** A two-line row: text over value (no second line when value is empty). */
    public void setTextAndValue(String text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        int padding = AndroidUtilities.dp(10);
        textLayout.setPadding(0, padding, 0, padding);
        checkBox.setChecked(checked, false);
        needDivider = divider;
        invalidate();
    }

    /** A one-line row; verticalPadding (px) above and below the text gives it its height. */
    public void setTextAndCheck(String text, boolean checked, boolean divider, int verticalPadding) {
        textView.setText(text);
        valueTextView.setVisibility(View.GONE);
        textLayout.setPadding(0, verticalPadding, 0, verticalPadding);
        checkBox.setChecked(checked, false);
        needDivider = divider;
        invalidate();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked, isAttachedToWindow());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            float left = LocaleController.isRTL ? 0 : AndroidUtilities.dp(21);
            float right = getWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(21) : 0);
            canvas.drawLine(left, getHeight() - 1, right, getHeight() - 1, Theme.dividerPaint);
        }
    }
}
