package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;

/**
 * One row of a popup menu: an optional icon, a text with an optional subtext below, and an
 * optional check mark.
 */
public class ActionBarMenuSubItem extends FrameLayout {

    private final TextView textView;
    public TextView subtextView;
    private final ImageView imageView;
    private CheckBox checkView;
    private final LinearLayout textLayout;
    private final Theme.ResourcesProvider resourcesProvider;
    private final boolean top;
    private final boolean bottom;
    private int textColor;
    private int iconColor;
    private int selectorColor;

    public ActionBarMenuSubItem(Context context, boolean top, boolean bottom) {
        this(context, false, top, bottom, null);
    }

    public ActionBarMenuSubItem(Context context, boolean needCheck, boolean top, boolean bottom) {
        this(context, needCheck, top, bottom, null);
    }

    public ActionBarMenuSubItem(Context context, boolean needCheck, boolean top, boolean bottom, Theme.ResourcesProvider resourcesProvider) {
        this(context, needCheck ? 1 : 0, top, bottom, resourcesProvider);
    }

    /** @param needCheck 0 no check mark, 1 a check mark on the right, 2 a check mark on the left */
    public ActionBarMenuSubItem(Context context, int needCheck, boolean top, boolean bottom, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        this.top = top;
        this.bottom = bottom;
        textColor = Theme.getColor(Theme.key_actionBarDefaultSubmenuItem, resourcesProvider);
        iconColor = Theme.getColor(Theme.key_actionBarDefaultSubmenuItemIcon, resourcesProvider);
        selectorColor = Theme.getColor(Theme.key_listSelector, resourcesProvider);
        updateBackground();
        setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(AndroidUtilities.dp(26), LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(textColor);
        textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        textLayout.addView(textView);
        addView(textLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)));

        if (needCheck > 0) {
            checkView = new CheckBox(context);
            checkView.setClickable(false);
            checkView.setFocusable(false);
            boolean left = needCheck == 2;
            addView(checkView, new LayoutParams(AndroidUtilities.dp(26), LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | (left ^ LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
            if (left) {
                setTextStart(AndroidUtilities.dp(34));
            }
        }
    }

    private void setTextStart(int start) {
        LayoutParams lp = (LayoutParams) textLayout.getLayoutParams();
        if (LocaleController.isRTL) {
            lp.rightMargin = start;
        } else {
            lp.leftMargin = start;
        }
        textLayout.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = subtextView != null && subtextView.getVisibility() == VISIBLE ? AndroidUtilities.dp(56) : AndroidUtilities.dp(48);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void updateBackground() {
        int topRad = top ? 6 : 0;
        int bottomRad = bottom ? 6 : 0;
        setBackground(Theme.createRadSelectorDrawable(selectorColor, topRad, bottomRad));
    }

    public void setTextAndIcon(CharSequence text, int icon) {
        setTextAndIcon(text, icon, null);
    }

    public void setTextAndIcon(CharSequence text, int icon, Drawable iconDrawable) {
        textView.setText(text);
        if (icon != 0 || iconDrawable != null) {
            if (iconDrawable != null) {
                imageView.setImageDrawable(iconDrawable);
            } else {
                imageView.setImageResource(icon);
            }
            imageView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
            imageView.setVisibility(VISIBLE);
            setTextStart(AndroidUtilities.dp(43));
        } else {
            imageView.setVisibility(GONE);
            boolean leftCheck = checkView != null && (((LayoutParams) checkView.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            setTextStart(leftCheck ? AndroidUtilities.dp(34) : 0);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setSubtext(CharSequence text) {
        if (subtextView == null) {
            subtextView = new TextView(getContext());
            subtextView.setSingleLine(true);
            subtextView.setEllipsize(TextUtils.TruncateAt.END);
            subtextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            subtextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
            subtextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            textLayout.addView(subtextView);
        }
        boolean visible = !TextUtils.isEmpty(text);
        subtextView.setVisibility(visible ? VISIBLE : GONE);
        subtextView.setText(text);
        requestLayout();
    }

    public void setChecked(boolean checked) {
        if (checkView != null) {
            checkView.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return checkView != null && checkView.isChecked();
    }

    public void setColors(int textColor, int iconColor) {
        this.textColor = textColor;
        this.iconColor = iconColor;
        textView.setTextColor(textColor);
        if (imageView.getDrawable() != null) {
            imageView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
        }
    }

    public void setSelectorColor(int color) {
        if (selectorColor != color) {
            selectorColor = color;
            updateBackground();
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Colors a sub item takes instead of the bar's popup colors (setColorDelete). */
    public interface ColorDelegate {
        int getColorForText();

        int getColorForSelector();

        int getColorForIcon();

        int getDividerColor();
    }

    private ColorDelegate colorDelegate;

    /** Gives the item its own colors from delegate, applied now and again by resetColorForDelegate. */
    public ActionBarMenuSubItem setColorDelete(ColorDelegate delegate) {
        colorDelegate = delegate;
        resetColorForDelegate();
        return this;
    }

    /** Applies the delegate's text, icon and selector colors again (after the bar recolored its popup). */
    public void resetColorForDelegate() {
        if (colorDelegate == null) {
            return;
        }
        setColors(colorDelegate.getColorForText(), colorDelegate.getColorForIcon());
        setSelectorColor(colorDelegate.getColorForSelector());
    }

    /** The row's text size in pixels. */
    public void setTextSize(float px) {
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
    }
}
