package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;

/**
 * The program's alert: a title, a message or a custom view, and up to three text buttons; or, with
 * progress style ALERT_TYPE_SPINNER, a small box with a spinner.
 */
public class AlertDialog extends Dialog {

    public static final int ALERT_TYPE_MESSAGE = 0;
    public static final int ALERT_TYPE_SPINNER = 3;

    /** Told when one of the dialog's buttons is clicked (which is DialogInterface.BUTTON_*). */
    public interface OnButtonClickListener {
        void onClick(AlertDialog dialog, int which);
    }

    private final Theme.ResourcesProvider resourcesProvider;
    private final int progressViewStyle;
    private CharSequence title;
    private CharSequence message;
    private View customView;
    private int customViewOffset = 12;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private CharSequence neutralButtonText;
    private OnButtonClickListener positiveButtonListener;
    private OnButtonClickListener negativeButtonListener;
    private OnButtonClickListener neutralButtonListener;
    private boolean dismissDialogByButtons = true;
    private boolean canCancel = true;
    private LinearLayout buttonsLayout;
    private TextView messageTextView;
    private Runnable showRunnable;

    public AlertDialog(Context context, int progressStyle) {
        this(context, progressStyle, null);
    }

    public AlertDialog(Context context, int progressStyle, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        progressViewStyle = progressStyle;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private int getThemedColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        if (progressViewStyle == ALERT_TYPE_SPINNER) {
            FrameLayout box = new FrameLayout(getContext());
            box.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(18), getThemedColor(Theme.key_dialogBackground)));
            ProgressBar progressBar = new ProgressBar(getContext());
            box.addView(progressBar, new FrameLayout.LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48), Gravity.CENTER));
            root.addView(box, new FrameLayout.LayoutParams(AndroidUtilities.dp(86), AndroidUtilities.dp(86), Gravity.CENTER));
            setContentView(root);
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            setCanceledOnTouchOutside(false);
            return;
        }
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), getThemedColor(Theme.key_dialogBackground)));
        int side = AndroidUtilities.dp(24);
        if (topAnimationId != 0) {
            addTopAnimation(container);
        }
        if (title != null) {
            TextView titleTextView = new TextView(getContext());
            titleTextView.setText(title);
            titleTextView.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            titleTextView.setPadding(side, AndroidUtilities.dp(19), side, 0);
            container.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (message != null) {
            ScrollView scrollView = new ScrollView(getContext());
            messageTextView = new TextView(getContext());
            messageTextView.setText(message);
            messageTextView.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageTextView.setLinkTextColor(getThemedColor(Theme.key_dialogTextBlue));
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            messageTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            messageTextView.setPadding(side, AndroidUtilities.dp(title == null ? 19 : 8), side, AndroidUtilities.dp(customView == null ? 8 : 0));
            scrollView.addView(messageTextView);
            container.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = AndroidUtilities.dp(customViewOffset);
            container.addView(customView, lp);
        }
        if (positiveButtonText != null || negativeButtonText != null || neutralButtonText != null) {
            buttonsLayout = new LinearLayout(getContext());
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
            if (neutralButtonText != null) {
                buttonsLayout.addView(createButton(neutralButtonText, DialogInterface.BUTTON_NEUTRAL, neutralButtonListener));
            }
            View spacer = new View(getContext());
            buttonsLayout.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
            if (negativeButtonText != null) {
                buttonsLayout.addView(createButton(negativeButtonText, DialogInterface.BUTTON_NEGATIVE, negativeButtonListener));
            }
            if (positiveButtonText != null) {
                buttonsLayout.addView(createButton(positiveButtonText, DialogInterface.BUTTON_POSITIVE, positiveButtonListener));
            }
            container.addView(buttonsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(container);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            int width = customWidth > 0 ? customWidth : Math.min(AndroidUtilities.dp(356), AndroidUtilities.displaySize.x > 0 ? AndroidUtilities.displaySize.x - AndroidUtilities.dp(48) : AndroidUtilities.dp(356));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createButton(CharSequence text, int which, OnButtonClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text.toString().toUpperCase());
        button.setTag(which);
        button.setTextColor(getThemedColor(Theme.key_dialogTextBlue));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(AndroidUtilities.dp(64));
        button.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        button.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(6), 0, getThemedColor(Theme.key_dialogButtonSelector)));
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(36)));
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            if (dismissDialogByButtons) {
                dismiss();
            }
        });
        return button;
    }

    /** The button view for DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL, once shown. */
    public View getButton(int type) {
        return buttonsLayout == null ? null : buttonsLayout.findViewWithTag(type);
    }

    public void setCanCancel(boolean value) {
        canCancel = value;
        setCancelable(value);
        setCanceledOnTouchOutside(value);
    }

    public void setDismissDialogByButtons(boolean value) {
        dismissDialogByButtons = value;
    }

    @Override
    public void setTitle(CharSequence text) {
        title = text;
    }

    public void setMessage(CharSequence text) {
        message = text;
        if (messageTextView != null) {
            if (TextUtils.isEmpty(text)) {
                messageTextView.setVisibility(View.GONE);
            } else {
                messageTextView.setText(text);
                messageTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    public void setView(View view) {
        customView = view;
    }

    public void setCustomViewOffset(int offset) {
        customViewOffset = offset;
    }

    public void setPositiveButton(CharSequence text, OnButtonClickListener listener) {
        positiveButtonText = text;
        positiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, OnButtonClickListener listener) {
        negativeButtonText = text;
        negativeButtonListener = listener;
    }

    public void setNeutralButton(CharSequence text, OnButtonClickListener listener) {
        neutralButtonText = text;
        neutralButtonListener = listener;
    }

    /** Shows the dialog after the delay unless it is dismissed first (for short waits). */
    public void showDelayed(long delay) {
        AndroidUtilities.cancelRunOnUIThread(showRunnable);
        showRunnable = () -> {
            showRunnable = null;
            try {
                show();
            } catch (Exception e) {
                FileLog.e(e);
            }
        };
        AndroidUtilities.runOnUIThread(showRunnable, delay);
    }

    @Override
    public void dismiss() {
        if (showRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(showRunnable);
            showRunnable = null;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Builds an AlertDialog step by step. */
    public static class Builder {

        private final AlertDialog alertDialog;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, Theme.ResourcesProvider resourcesProvider) {
            this(context, ALERT_TYPE_MESSAGE, resourcesProvider);
        }

        public Builder(Context context, int progressViewStyle, Theme.ResourcesProvider resourcesProvider) {
            alertDialog = new AlertDialog(context, progressViewStyle, resourcesProvider);
        }

        public Context getContext() {
            return alertDialog.getContext();
        }

        public Builder setTitle(CharSequence title) {
            alertDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            alertDialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            alertDialog.setView(view);
            return this;
        }

        public Builder setCustomViewOffset(int offset) {
            alertDialog.setCustomViewOffset(offset);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnButtonClickListener listener) {
            alertDialog.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnButtonClickListener listener) {
            alertDialog.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnButtonClickListener listener) {
            alertDialog.setNeutralButton(text, listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            alertDialog.setOnDismissListener(listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            alertDialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setDismissDialogByButtons(boolean value) {
            alertDialog.setDismissDialogByButtons(value);
            return this;
        }

        public Builder setTopAnimation(int resId, int size, boolean autoRepeat, int backgroundColor) {
            alertDialog.setTopAnimation(resId, size, autoRepeat, backgroundColor);
            return this;
        }

        public AlertDialog create() {
            return alertDialog;
        }

        public AlertDialog show() {
            alertDialog.show();
            return alertDialog;
        }

        /** Colours the band behind the top animation with a theme colour key. */
        public Builder setTopBackgroundColorKey(int key, Theme.ResourcesProvider resourcesProvider) {
            alertDialog.topBackgroundColor = Theme.getColor(key, resourcesProvider);
            return this;
        }

        /** A builder of a dialog made by a subclass. */
        protected Builder(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        /** The dialog's width in pixels instead of the default. */
        public Builder setWidth(int width) {
            alertDialog.customWidth = width;
            return this;
        }

        /** Narrows the dialog by this many pixels on each side. */
        public Builder setAdditionalHorizontalPadding(int padding) {
            alertDialog.additionalHorizontalPadding = padding;
            return this;
        }
    }

    private int topAnimationId;
    private int topAnimationSize;
    private boolean topAnimationAutoRepeat;
    private int topBackgroundColor;

    /** A Lottie animation (raw resource) played in a colored band above the title. */
    public void setTopAnimation(int resId, int size, boolean autoRepeat, int backgroundColor) {
        topAnimationId = resId;
        topAnimationSize = size;
        topAnimationAutoRepeat = autoRepeat;
        topBackgroundColor = backgroundColor;
    }

    private void addTopAnimation(LinearLayout container) {
        android.widget.FrameLayout band = new android.widget.FrameLayout(getContext());
        band.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), topBackgroundColor));
        org.telegram.ui.Components.RLottieImageView imageView = new org.telegram.ui.Components.RLottieImageView(getContext());
        int px = AndroidUtilities.dp(topAnimationSize);
        org.telegram.ui.Components.RLottieDrawable drawable = new org.telegram.ui.Components.RLottieDrawable(topAnimationId, "top" + topAnimationId, px, px, false, null);
        drawable.setAutoRepeat(topAnimationAutoRepeat ? 1 : 0);
        imageView.setAnimation(drawable);
        drawable.start();
        band.addView(imageView, new android.widget.FrameLayout.LayoutParams(px, px, Gravity.CENTER));
        container.addView(band, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(topAnimationSize + 60)));
    }

    private int customWidth;

    private int additionalHorizontalPadding;

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (additionalHorizontalPadding > 0 && window != null && progressViewStyle != ALERT_TYPE_SPINNER) {
            int width = customWidth > 0 ? customWidth : Math.min(AndroidUtilities.dp(356), AndroidUtilities.displaySize.x > 0 ? AndroidUtilities.displaySize.x - AndroidUtilities.dp(48) : AndroidUtilities.dp(356));
            window.setLayout(Math.max(0, width - 2 * additionalHorizontalPadding), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
