package org.telegram.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedEmojiDrawable;

/**
 * The emoji-status picker: a row of choices, "no status" first, then the statuses the server
 * offers (account.getDefaultEmojiStatuses). Tapping one calls onEmojiSelected, which the opener
 * overrides (null clears the status). The status in use is marked (setSelected) and, for a timed
 * status, a line says until when it lasts (setExpireDateHint).
 */
public class SelectAnimatedEmojiDialog extends FrameLayout {

    public static final int TYPE_EMOJI_STATUS = 0;

    private final BaseFragment baseFragment;
    private final Theme.ResourcesProvider resourcesProvider;
    private final LinearLayout row;
    private final TextView hintView;
    private Long selectedDocumentId;
    private int saveState;
    private AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable scrimDrawable;
    private View scrimDrawableParent;

    public SelectAnimatedEmojiDialog(BaseFragment baseFragment, Context context, boolean includeEmpty, Integer emojiX, int type, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.baseFragment = baseFragment;
        this.resourcesProvider = resourcesProvider;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtilities.dp(12));
        background.setColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
        setBackground(background);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        hintView = new TextView(context);
        hintView.setTextSize(13);
        hintView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
        hintView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), 0);
        hintView.setVisibility(GONE);
        content.addView(hintView);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6));
        scroll.addView(row);
        content.addView(scroll);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (includeEmpty) {
            addChoice(null);
        }
        loadStatuses();
    }

    private void loadStatuses() {
        int account = baseFragment != null ? baseFragment.getCurrentAccount() : org.telegram.messenger.UserConfig.selectedAccount;
        TL_account.getDefaultEmojiStatuses req = new TL_account.getDefaultEmojiStatuses();
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TL_account.TL_emojiStatuses) {
                for (TLRPC.EmojiStatus status : ((TL_account.TL_emojiStatuses) response).statuses) {
                    if (status instanceof TLRPC.TL_emojiStatus) {
                        addChoice(status.document_id);
                    }
                }
                updateSelection();
            }
        }));
    }

    private void addChoice(Long documentId) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTag(documentId);
        int size = AndroidUtilities.dp(40);
        if (documentId == null) {
            cell.setText(LocaleController.getString(R.string.EmojiStatusNone));
            cell.setTextSize(12);
            cell.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
            cell.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        } else {
            AnimatedEmojiDrawable emoji = new AnimatedEmojiDrawable(documentId, AndroidUtilities.dp(28));
            emoji.setBounds(0, 0, AndroidUtilities.dp(28), AndroidUtilities.dp(28));
            cell.setCompoundDrawables(null, emoji, null, null);
            cell.setMinWidth(size);
        }
        cell.setOnClickListener(v -> onEmojiSelected(v, (Long) v.getTag(), null, null, null));
        row.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
    }

    private void updateSelection() {
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            Object tag = cell.getTag();
            boolean selected = tag == null ? selectedDocumentId == null : tag.equals(selectedDocumentId);
            if (selected) {
                GradientDrawable mark = new GradientDrawable();
                mark.setCornerRadius(AndroidUtilities.dp(8));
                mark.setColor(Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4, resourcesProvider), 0.15f));
                cell.setBackground(mark);
            } else {
                cell.setBackground(null);
            }
        }
    }

    /** A choice was tapped: documentId null means "no status"; gift and until are for collectibles and timed statuses. */
    protected void onEmojiSelected(View view, Long documentId, TLRPC.Document document, TL_stars.TL_starGiftUnique gift, Integer until) {
    }

    public void setExpireDateHint(int date) {
        if (date <= 0) {
            hintView.setVisibility(GONE);
            return;
        }
        hintView.setText(LocaleController.formatString(R.string.EmojiStatusExpireHint, java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(new java.util.Date(date * 1000L))));
        hintView.setVisibility(VISIBLE);
    }

    public void setSelected(Long documentId) {
        selectedDocumentId = documentId;
        updateSelection();
    }

    /** Which picker state the next opening restores (1: the statuses list). */
    public void setSaveState(int state) {
        saveState = state;
    }

    public int getSaveState() {
        return saveState;
    }

    /** The status drawable the picker opened from; it is redrawn when the picker closes. */
    public void setScrimDrawable(AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable drawable, View parent) {
        scrimDrawable = drawable;
        scrimDrawableParent = parent;
    }

    void onDismissed() {
        if (scrimDrawableParent != null) {
            scrimDrawableParent.invalidate();
        }
        scrimDrawable = null;
        scrimDrawableParent = null;
    }

    /** The popup window the picker is shown in; outside taps close it. */
    public static class SelectAnimatedEmojiDialogWindow extends PopupWindow {

        public SelectAnimatedEmojiDialogWindow(View anchor, int width, int height) {
            super(anchor, width, height);
            setOutsideTouchable(true);
            setFocusable(true);
            setClippingEnabled(true);
        }

        /** Darkens what lies behind the popup. */
        public void dimBehind() {
            View container = getContentView().getRootView();
            if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager wm = (WindowManager) getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.dimAmount = 0.2f;
                wm.updateViewLayout(container, p);
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
            if (getContentView() instanceof SelectAnimatedEmojiDialog) {
                ((SelectAnimatedEmojiDialog) getContentView()).onDismissed();
            }
        }
    }
}
