package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A list's empty state: a centred title and subtitle, or, while loading, the given progress view
 * (usually a FlickerLoadingView) in their place.
 */
public class StickerEmptyView extends FrameLayout {

    /** Styles: 0 centres the texts in the view, 1 places them in the upper part (a search screen). */
    public static final int STICKER_TYPE_SEARCH = 1;

    public final LinearLayout linearLayout;
    public final TextView title;
    public final TextView subtitle;
    private final View progressView;
    private final int style;
    private int stickerType;
    private boolean progressShowing;

    public StickerEmptyView(Context context, View progressView, int style) {
        this(context, progressView, style, null);
    }

    public StickerEmptyView(Context context, View progressView, int style, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.progressView = progressView;
        this.style = style;
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setTypeface(AndroidUtilities.bold());
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        linearLayout.addView(title, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
        linearLayout.addView(subtitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 46, 0, 46, 30));
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }

    /** Which picture the empty state stands for; there are no sticker pictures here, so only the texts show. */
    public void setStickerType(int type) {
        stickerType = type;
    }

    public void showProgress(boolean show) {
        showProgress(show, true);
    }

    /** Swaps the texts for the progress view (or back), fading when animated. */
    public void showProgress(boolean show, boolean animated) {
        if (progressShowing == show && (progressView == null || (progressView.getVisibility() == VISIBLE) == show)) {
            return;
        }
        progressShowing = show;
        View in = show ? progressView : linearLayout;
        View out = show ? linearLayout : progressView;
        if (out != null) {
            out.animate().cancel();
            if (animated && isAttachedToWindow()) {
                out.animate().alpha(0f).setDuration(150).withEndAction(() -> out.setVisibility(GONE)).start();
            } else {
                out.setAlpha(0f);
                out.setVisibility(GONE);
            }
        }
        if (in != null) {
            in.animate().cancel();
            in.setVisibility(VISIBLE);
            if (animated && isAttachedToWindow()) {
                in.setAlpha(0f);
                in.animate().alpha(1f).setDuration(150).start();
            } else {
                in.setAlpha(1f);
            }
        }
    }

    /** Moves the texts up by half the keyboard height so they stay in the visible part. */
    public void setKeyboardHeight(int height, boolean animated) {
        float translation = -height / 2f;
        if (animated) {
            linearLayout.animate().translationY(translation).setDuration(200).start();
        } else {
            linearLayout.setTranslationY(translation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (style == STICKER_TYPE_SEARCH) {
            // In the search style the texts sit at a third of the height rather than the centre.
            int h = bottom - top;
            int y = Math.max(0, h / 3 - linearLayout.getMeasuredHeight() / 2);
            linearLayout.layout(linearLayout.getLeft(), y, linearLayout.getRight(), y + linearLayout.getMeasuredHeight());
        }
    }

    /** Animates the size and position changes of the texts and progress view (a LayoutTransition). */
    public void setAnimateLayoutChange(boolean animate) {
        setLayoutTransition(animate ? new android.animation.LayoutTransition() : null);
    }

    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
    }

    private TextView button;

    /** An action button under the texts (for example "Retry"), made on first use; hidden until shown. */
    public TextView getButton() {
        if (button == null) {
            button = new TextView(getContext());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
            button.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_featuredStickers_addButton) & 0xCCFFFFFF));
            button.setGravity(Gravity.CENTER);
            button.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
            button.setVisibility(GONE);
            linearLayout.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 40, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));
        }
        return button;
    }

    /**
     * The view of the empty state's sticker picture. No sticker set is loaded here (see
     * setStickerType), so it stays out of the layout and only keeps what callers set on its image
     * receiver, such as the auto-repeat count.
     */
    public final BackupImageView stickerView = new BackupImageView(getContext());

    /** Takes the current theme's colors again (after a theme or skin change). */
    public void refreshColor() {
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        subtitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
    }
}
