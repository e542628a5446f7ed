package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A section title row: one bold line in the header colour, padded from the sides and the top, with
 * a minimum height of the top margin plus 25dp.
 */
public class HeaderCell extends FrameLayout {

    protected final TextView textView;
    private TextView textView2;
    private final Theme.ResourcesProvider resourcesProvider;
    private final int padding, topMargin, bottomMargin;

    public HeaderCell(Context context) {
        this(context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, 0, false, null);
    }

    public HeaderCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        this(context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, 0, false, resourcesProvider);
    }

    public HeaderCell(Context context, int textColorKey, int padding, int topMargin, boolean text2) {
        this(context, textColorKey, padding, topMargin, 0, text2, null);
    }

    /**
     * @param padding side padding in dp
     * @param topMargin space above the text in dp
     * @param bottomMargin space below the text in dp
     * @param text2 whether a second line is wanted; this cell shows one line
     */
    public HeaderCell(Context context, int textColorKey, int padding, int topMargin, int bottomMargin, boolean text2, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        this.padding = padding;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(AndroidUtilities.bold());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Theme.getColor(textColorKey, resourcesProvider));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, padding, topMargin, padding, bottomMargin));
        setMinimumHeight(AndroidUtilities.dp(topMargin + 25));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

    /** A second, smaller text on the end side of the header line (null or empty hides it). */
    public void setText2(CharSequence text) {
        if (textView2 == null) {
            textView2 = new org.telegram.ui.ActionBar.SimpleTextView(getContext());
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView2.setSingleLine(true);
            textView2.setEllipsize(TextUtils.TruncateAt.END);
            textView2.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
            textView2.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
            addView(textView2, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, padding, topMargin, padding, bottomMargin));
        }
        textView2.setText(text);
        textView2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** The second (right-hand) text that setText2 made; null before the first setText2. */
    public org.telegram.ui.ActionBar.SimpleTextView getTextView2() {
        return (org.telegram.ui.ActionBar.SimpleTextView) textView2;
    }

    /** Spans the width it is offered (a list row gets no layout params of its own), height as laid out. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
