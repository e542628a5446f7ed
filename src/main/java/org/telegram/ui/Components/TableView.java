package org.telegram.ui.Components;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

/**
 * A bordered two-column table of details (a title on a tinted cell, the value beside it). A value
 * may be text, a tappable link, a user or chat with its avatar, monospaced text, or any view, and
 * may end with a small pill button.
 */
public class TableView extends LinearLayout {

    private final Theme.ResourcesProvider resourcesProvider;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titleBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TableView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1, dp(1)));
    }

    public void clear() {
        removeAllViews();
    }

    public void addRow(CharSequence title, CharSequence value) {
        addRow(title, valueText(value, false), null, null);
    }

    public void addRow(CharSequence title, View value) {
        addRow(title, value, null, null);
    }

    public void addRow(CharSequence title, CharSequence value, CharSequence button, Runnable onButton) {
        addRow(title, valueText(value, false), button, onButton);
    }

    /** The value in the link colour; tapping the value runs onClick. */
    public void addRowLink(CharSequence title, CharSequence value, Runnable onClick) {
        addRowLink(title, value, onClick, null, null);
    }

    public void addRowLink(CharSequence title, CharSequence value, Runnable onClick, CharSequence button, Runnable onButton) {
        TextView text = valueText(value, false);
        text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        clickable(text, onClick);
        addRow(title, text, button, onButton);
    }

    /** The value in a fixed-width face at textSizeDp (the given typeface, or monospace when null). */
    public void addRowMonospaced(CharSequence title, CharSequence value, int textSizeDp, Typeface typeface, CharSequence button, Runnable onButton) {
        TextView text = valueText(value, true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        text.setTypeface(typeface != null ? typeface : Typeface.MONOSPACE);
        addRow(title, text, button, onButton);
    }

    /** The user (dialogId > 0) or chat (dialogId < 0) with its avatar; tapping it runs onClick. */
    public void addRowUser(CharSequence title, int currentAccount, long dialogId, Runnable onClick) {
        addRowUser(title, currentAccount, dialogId, onClick, null, null);
    }

    public void addRowUser(CharSequence title, int currentAccount, long dialogId, Runnable onClick, CharSequence button, Runnable onButton) {
        TLObject peer = MessagesController.getInstance(currentAccount).getUserOrChat(dialogId);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        BackupImageView avatar = new BackupImageView(getContext());
        avatar.setRoundRadius(dp(12));
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(currentAccount, peer);
        avatar.setForUserOrChat(peer, avatarDrawable);
        layout.addView(avatar, LayoutHelper.createLinear(24, 24, 0, 0, 6, 0));
        String name = peer instanceof TLRPC.User ? UserObject.getUserName((TLRPC.User) peer) : peer instanceof TLRPC.Chat ? ((TLRPC.Chat) peer).title : "";
        TextView text = valueText(name, false);
        text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        text.setPadding(0, 0, 0, 0);
        layout.addView(text, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));
        layout.setPadding(dp(12), dp(8), dp(12), dp(8));
        clickable(layout, onClick);
        addRow(title, layout, button, onButton);
    }

    private TextView valueText(CharSequence value, boolean multiline) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        text.setText(value);
        if (!multiline) {
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
        }
        text.setPadding(dp(12), dp(10), dp(12), dp(10));
        return text;
    }

    private void clickable(View view, Runnable onClick) {
        if (onClick == null) return;
        view.setBackground(Theme.createSelectorDrawable(Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider), .1f), 2));
        view.setOnClickListener(v -> onClick.run());
    }

    private void addRow(CharSequence title, View value, CharSequence button, Runnable onButton) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        TextView titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        titleView.setMaxWidth(dp(140));
        titleView.setPadding(dp(12), dp(10), dp(12), dp(10));
        row.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        FrameLayout valueLayout = new FrameLayout(getContext());
        valueLayout.addView(value, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        if (button != null) {
            TextView buttonView = new TextView(getContext());
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            buttonView.setTypeface(Typeface.DEFAULT_BOLD);
            int color = Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider);
            buttonView.setTextColor(color);
            buttonView.setBackground(Theme.createRoundRectDrawable(dp(11), Theme.multAlpha(color, .12f)));
            buttonView.setPadding(dp(8), 0, dp(8), 0);
            buttonView.setGravity(Gravity.CENTER);
            buttonView.setText(button);
            if (onButton != null) buttonView.setOnClickListener(v -> onButton.run());
            valueLayout.addView(buttonView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 22, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
            value.setPadding(value.getPaddingLeft(), value.getPaddingTop(), dp(64), value.getPaddingBottom());
        }
        row.addView(valueLayout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));
        addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // the title column on a tint, then the outer border and a line under each row but the last
        int border = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        borderPaint.setColor(Theme.multAlpha(border, .25f));
        titleBackgroundPaint.setColor(Theme.multAlpha(border, .06f));
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            View title = ((LinearLayout) row).getChildAt(0);
            canvas.drawRect(row.getLeft(), row.getTop(), row.getLeft() + title.getRight(), row.getBottom(), titleBackgroundPaint);
            canvas.drawLine(row.getLeft() + title.getRight(), row.getTop(), row.getLeft() + title.getRight(), row.getBottom(), borderPaint);
            if (i < getChildCount() - 1) {
                canvas.drawLine(row.getLeft(), row.getBottom(), row.getRight(), row.getBottom(), borderPaint);
            }
        }
        float half = borderPaint.getStrokeWidth() / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, dp(10), dp(10), borderPaint);
    }
}
