/*
 * Runs one numbered input cell for a single mnemonic word: a text field with an index label, a
 * paste or clear button on the right, and a popup offering up to three completions. Focus changes
 * and text edits drive everything: they recolor the label, swap the right-hand button, refresh the
 * popup and, on focus loss, validate the word. Words are checked against
 * WalletEngine2.getMnemonicWordlist(), by exact match for validity and by prefix for completion.
 * The Next key, a tapped suggestion and an auto-completed word all end in goNext, which hides the
 * popup and posts the owner's next listener. While the popup shows, layout and scroll listeners
 * keep it placed; its dismiss listener removes them.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.LayoutHelper;

public class WalletWordCell extends FrameLayout {

    private final EditText editText;
    private final TextView numberView;
    private final TextView pasteButton;
    private final FrameLayout actionView;
    private final ImageView overflowButton;
    private final Theme.ResourcesProvider resourcesProvider;
    /**
     * Used only for the label, which shows index + 1.
     */
    private final int index;

    /**
     * Created on the first update that has at least one match, then reused for the life of the
     * cell.
     */
    private PopupWindow tooltip;
    private LinearLayout tooltipRow;
    private ImageView tooltipArrow;
    /**
     * Three fixed slots, matching the cap of three suggestions collected in updateTooltip.
     */
    private TextView[] tooltipItems = new TextView[3];

    /**
     * Scratch buffers reused by positionTooltip, which can run on every layout pass and scroll.
     */
    private final Rect tooltipVisibleFrame = new Rect();
    private final Rect tooltipVisibleCell = new Rect();
    private final int[] tooltipScreenLocation = new int[2];
    private final int[] tooltipWindowLocation = new int[2];

    /**
     * Held as fields so the very same instances can be removed in the popup's dismiss listener; a
     * fresh lambda there would remove nothing.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener tooltipLayoutListener = () -> updateTooltipPosition();
    private final ViewTreeObserver.OnScrollChangedListener tooltipScrollListener = () -> updateTooltipPosition();

    /**
     * Changed only through setError, which ignores repeats, so the shake and listener fire once
     * per transition.
     */
    private boolean error;
    /**
     * Last geometry passed to the popup, compared in positionTooltip so update is called only when
     * something moved or resized.
     */
    private int tooltipX;
    private int tooltipY;
    private int tooltipWidth;
    private int tooltipHeight;
    /**
     * Despite the name, run on every change of the error flag, whether it turns on or off.
     */
    private Runnable onErrorClearListener;
    private Runnable onTextChangedListener;
    private Runnable onPasteListener;
    private Runnable onNextListener;

    /**
     * When showPaste is false, pasteButton stays null and the field's right margin shrinks from 64
     * to 8 dp.
     */
    public WalletWordCell(Context context, int index, boolean showPaste, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.index = index;
        this.resourcesProvider = resourcesProvider;

        // Same background that setError(false) restores, so the error look can be undone exactly.
        ThemeBind.fillBackground(
                this,
                Theme.createRoundRectDrawable(dp(16), Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider), 0.5f)),
                ThemeBind.multAlpha(Theme.key_windowBackgroundGray, 0.5f),
                resourcesProvider
        );
        setPadding(dp(20), 0, dp(11), 0);

        numberView = new TextView(context);
        numberView.setTextSize(15);
        numberView.setGravity(Gravity.CENTER);
        numberView.setIncludeFontPadding(false);
        // Index 0 shows "1.".
        numberView.setText((index + 1) + ".");
        ThemeBind.textColor(numberView, Theme.key_windowBackgroundWhiteGrayText3, resourcesProvider);
        addView(numberView, LayoutHelper.createFrame(22, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));

        setClipChildren(false);
        editText = new EditText(context);
        editText.setTextSize(16);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackground(null);
        editText.setPadding(0, dp(15), 0, dp(15));
        editText.setIncludeFontPadding(false);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setTypeface(Typeface.DEFAULT);
        ThemeBind.hintTextColor(editText, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        ThemeBind.textColor(editText, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        editText.setHint("");
        // Gaining focus drops any error so the word can be edited without red styling; losing
        // focus hides the popup and validates, so an unknown word turns red only on leaving the
        // field.
        editText.setOnFocusChangeListener((fieldView, hasFocus) -> {
            if (hasFocus) {
                clearError();
                updateNumberColor();
                showTooltipIfNeeded();
            } else {
                hideTooltip();
                validate();
            }
            updateActionView();
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears an error only when the trimmed text has no inner whitespace and is a
                // listed word or empty (isWordValid accepts empty). Example: "abandon ability"
                // keeps the error because of the space.
                if (error && !s.toString().trim().toLowerCase().matches(".*\\s+.*") && isWordValid()) {
                    clearError();
                }
                updateNumberColor();
                updateActionView();
                // Suggestions follow typing only in the focused cell.
                if (editText.hasFocus()) {
                    updateTooltip(s.toString().trim().toLowerCase());
                }
                // Runs after the cell's own state is refreshed, so the owner sees the updated
                // error flag.
                if (onTextChangedListener != null) {
                    onTextChangedListener.run();
                }
            }
        });
        // The 64 dp right margin leaves room for the paste button.
        addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 30, 0, showPaste ? 64 : 8, 0));
        editText.setOnEditorActionListener((fieldView, actionId, event) -> {
            // Handles both the keyboard's Next action and a hardware Enter key.
            boolean enter = event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER);
            if (actionId != EditorInfo.IME_ACTION_NEXT && !enter) {
                return false;
            }
            // Key-down and canceled events are consumed without acting, so one Enter press
            // advances once, on key-up; an IME action arrives with a null event and goes straight
            // through.
            if (event != null && (event.getAction() != KeyEvent.ACTION_UP || event.isCanceled())) {
                return true;
            }
            onNextPressed();
            return true;
        });

        // Holds the paste and clear buttons; updateActionView never shows both at once.
        actionView = new FrameLayout(context);
        addView(actionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        if (showPaste) {
            pasteButton = new TextView(context);
            pasteButton.setTextSize(14);
            pasteButton.setTypeface(AndroidUtilities.bold());
            pasteButton.setGravity(Gravity.CENTER);
            ThemeBind.textColor(pasteButton, Theme.key_windowBackgroundWhiteBlueText4, resourcesProvider);
            pasteButton.setText(LocaleController.getString(R.string.WalletPaste));
            pasteButton.setPadding(dp(12), dp(6), dp(12), dp(6));
            ThemeBind.fillBackground(
                    pasteButton,
                    Theme.createRoundRectDrawable(dp(28), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)),
                    ThemeBind.of(Theme.key_windowBackgroundWhite),
                    resourcesProvider
            );
            pasteButton.setOnClickListener(view -> pasteFromClipboard());
            actionView.addView(pasteButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        } else {
            pasteButton = null;
        }

        overflowButton = new ImageView(context);
        overflowButton.setScaleType(ImageView.ScaleType.CENTER);
        ThemeBind.colorFilter(overflowButton, Theme.key_windowBackgroundWhiteGrayText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        overflowButton.setImageResource(R.drawable.ic_ab_close);
        ThemeBind.selectorBackground(
                overflowButton,
                Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider), 3),
                null,
                ThemeBind.of(Theme.key_listSelector),
                resourcesProvider
        );
        // Hidden until the field has text and focus; not focusable, so it cannot take focus from
        // the field.
        overflowButton.setVisibility(View.GONE);
        overflowButton.setFocusable(false);
        // Clearing fires afterTextChanged, which hides this button again when the field is empty
        // and closes the popup through updateTooltip's empty-prefix check.
        overflowButton.setOnClickListener(view -> {
            editText.setText("");
            editText.setSelection(0);
        });
        actionView.addView(overflowButton, LayoutHelper.createFrame(28, 28, Gravity.CENTER));

        // Brings label color and buttons in line with the initial empty state.
        updateNumberColor();
        updateActionView();
    }

    public String getWord() {
        // Trimmed but not lowercased, unlike the text used by the validity and completion checks.
        return editText.getText().toString().trim();
    }

    public boolean hasError() {
        return error;
    }

    public boolean isEmpty() {
        return getWord().isEmpty();
    }

    /**
     * Error look: red-tinted background, red label, text and clear icon, plus a spring shake.
     * Clearing restores the normal colors, then recomputes the label and buttons, since both
     * depend on the current text.
     */
    public void setError(boolean value) {
        if (error == value) {
            return;
        }
        error = value;
        if (value) {
            ThemeBind.fillBackground(
                    WalletWordCell.this,
                    Theme.createRoundRectDrawable(dp(16), Theme.multAlpha(Theme.getColor(Theme.key_fill_RedNormal, resourcesProvider), 0.24f)),
                    ThemeBind.multAlpha(Theme.key_fill_RedNormal, 0.24f),
                    resourcesProvider
            );
            ThemeBind.textColor(numberView, Theme.key_text_RedBold, resourcesProvider);
            ThemeBind.textColor(editText, Theme.key_text_RedBold, resourcesProvider);
            if (overflowButton != null) {
                ThemeBind.colorFilter(overflowButton, Theme.key_text_RedBold, resourcesProvider, PorterDuff.Mode.SRC_IN);
            }
            AndroidUtilities.shakeViewSpring(WalletWordCell.this);
        } else {
            ThemeBind.fillBackground(
                    WalletWordCell.this,
                    Theme.createRoundRectDrawable(dp(16), Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider), 0.5f)),
                    ThemeBind.multAlpha(Theme.key_windowBackgroundGray, 0.5f),
                    resourcesProvider
            );
            ThemeBind.textColor(editText, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            if (overflowButton != null) {
                ThemeBind.colorFilter(overflowButton, Theme.key_windowBackgroundWhiteGrayText, resourcesProvider, PorterDuff.Mode.SRC_IN);
            }
            updateNumberColor();
            updateActionView();
        }
        // Runs after either transition, once the new look is applied.
        if (onErrorClearListener != null) {
            onErrorClearListener.run();
        }
    }

    public void setOnErrorClearListener(Runnable listener) {
        onErrorClearListener = listener;
    }

    public void setOnNextListener(Runnable listener) {
        onNextListener = listener;
    }

    public void setOnPasteListener(Runnable listener) {
        onPasteListener = listener;
    }

    public void setOnTextChangedListener(Runnable listener) {
        onTextChangedListener = listener;
    }

    /**
     * value must be non-null because its length sets the cursor. The error is cleared whatever the
     * value; the word is checked again only when the field loses focus.
     */
    public void setText(String value) {
        editText.setText(value);
        editText.setSelection(value.length());
        clearError();
        updateNumberColor();
        updateActionView();
        hideTooltip();
    }

    public void requestFieldFocus() {
        editText.requestFocus();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps width at 256 dp while keeping the parent's mode. Example: an EXACTLY spec of 400 dp
        // becomes EXACTLY 256 dp; 200 dp passes unchanged.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(256), MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)),
                heightMeasureSpec
        );
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the popup so it does not outlive the cell; the dismiss listener then removes
        // the tree observers.
        hideTooltip();
    }

    /**
     * Three outcomes: a non-empty listed word advances; otherwise the first listed word starting
     * with the typed text replaces it and advances; otherwise the cell shows an error. An empty
     * field finds no match and so shows an error.
     */
    private void onNextPressed() {
        String value = editText.getText().toString().trim().toLowerCase();

        if (!value.isEmpty() && isWordValid()) {
            clearError();
            goNext();
            return;
        }

        String match = firstMatch(value);
        if (match != null) {
            // Setting the text while focused can reopen the popup through afterTextChanged; goNext
            // closes it again.
            editText.setText(match);
            editText.setSelection(match.length());
            clearError();
            goNext();
            return;
        }

        setError(true);
    }

    private void clearError() {
        setError(false);
    }

    /**
     * Any exception counts as no clipboard; the first clip item must have non-empty text.
     */
    private boolean hasClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            return clipboard != null &&
                    clipboard.hasPrimaryClip() &&
                    clipboard.getPrimaryClip() != null &&
                    clipboard.getPrimaryClip().getItemCount() > 0 &&
                    !TextUtils.isEmpty(clipboard.getPrimaryClip().getItemAt(0).getText());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the whole field with the trimmed first clip item without validating it, then runs
     * the paste listener; failures are silently ignored.
     */
    private void pasteFromClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null &&
                    clipboard.getPrimaryClip().getItemCount() > 0) {
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                if (text != null) {
                    editText.setText(text.toString().trim());
                    editText.setSelection(editText.getText().length());
                    if (onPasteListener != null) {
                        onPasteListener.run();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    private void goNext() {
        hideTooltip();
        if (onNextListener != null) {
            // Posted rather than run directly, so the listener runs after the current key or click
            // handling and text change have finished.
            editText.post(onNextListener);
        }
    }

    /**
     * List order decides which word wins; an empty prefix returns null so an empty field is never
     * auto-filled.
     */
    private String firstMatch(String prefix) {
        if (prefix.isEmpty()) {
            return null;
        }
        for (String word : WalletEngine2.getMnemonicWordlist()) {
            if (word.startsWith(prefix)) {
                return word;
            }
        }
        return null;
    }

    /**
     * Paste shows only for an empty field with clipboard text; clear shows only when the field has
     * text and focus, so the two never show together.
     */
    private void updateActionView() {
        boolean hasText = editText.getText().length() > 0;
        boolean showPaste = !hasText && hasClipboard();

        if (pasteButton != null) {
            pasteButton.setVisibility(showPaste ? View.VISIBLE : View.GONE);
        }
        if (overflowButton != null) {
            overflowButton.setVisibility(hasText && editText.hasFocus() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Red on error, the normal text color once there is text, gray for an empty field.
     */
    private void updateNumberColor() {
        boolean active = error || editText.getText().length() > 0;
        ThemeBind.textColor(
                numberView,
                error ? Theme.key_text_RedBold : active ? Theme.key_windowBackgroundWhiteBlackText : Theme.key_windowBackgroundWhiteGrayText3,
                resourcesProvider
        );
    }

    private void validate() {
        // Skips a cell already in error, avoiding a second shake; an empty field counts as valid.
        if (error || isWordValid()) {
            return;
        }
        setError(true);
    }

    /**
     * Lowercases the typed text and scans the list for an exact match, so "Abandon" matches
     * "abandon".
     */
    private boolean isWordValid() {
        String value = editText.getText().toString().trim().toLowerCase();
        if (value.isEmpty()) {
            return true;
        }
        for (String word : WalletEngine2.getMnemonicWordlist()) {
            if (word.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private void showTooltipIfNeeded() {
        String prefix = editText.getText().toString().trim().toLowerCase();
        if (prefix.isEmpty()) {
            hideTooltip();
            return;
        }
        updateTooltip(prefix);
    }

    private void updateTooltip(String prefix) {
        // Any reason not to show closes the popup, including an empty list.
        if (!editText.hasFocus() || TextUtils.isEmpty(prefix) || prefix.length() < 1 || WalletEngine2.getMnemonicWordlist().length == 0) {
            hideTooltip();
            return;
        }

        List<String> matches = new ArrayList<>();
        for (String word : WalletEngine2.getMnemonicWordlist()) {
            // Takes the first three listed words that start with the prefix, skipping an exact
            // match, so a fully typed word suggests only longer ones. Example: with "act",
            // "action", "actor" listed, typing "act" offers "action" and "actor".
            if (word.startsWith(prefix) && !word.equals(prefix)) {
                matches.add(word);
                if (matches.size() >= 3) {
                    break;
                }
            }
        }

        if (matches.isEmpty()) {
            hideTooltip();
            return;
        }

        Context context = getContext();
        // Built once. Not focusable, so the keyboard and typing stay with the field;
        // INPUT_METHOD_NEEDED lets it appear while the keyboard is open.
        if (tooltip == null) {
            tooltip = new PopupWindow(context);
            tooltip.setOutsideTouchable(false);
            tooltip.setFocusable(false);
            tooltip.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            tooltip.setBackgroundDrawable(null);
            tooltip.setElevation(dp(8));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setClipToPadding(false);

            tooltipArrow = new ImageView(context);
            tooltipArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            tooltipArrow.setColorFilter(new PorterDuffColorFilter(0xcc000000, PorterDuff.Mode.SRC_IN));
            tooltipArrow.setImageResource(R.drawable.wallet_tooltip_arrow);
            // Starts as the first child, the layout for showing below the cell; positionTooltip
            // moves it when the popup flips above.
            content.addView(tooltipArrow, LayoutHelper.createLinear(18, 9, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

            tooltipRow = new LinearLayout(context);
            tooltipRow.setOrientation(LinearLayout.HORIZONTAL);
            tooltipRow.setGravity(Gravity.CENTER_VERTICAL);
            tooltipRow.setPadding(dp(3), dp(3), dp(3), dp(3));
            tooltipRow.setClipToPadding(false);

            GradientDrawable background = new GradientDrawable();
            background.setColor(0xcc000000);
            background.setCornerRadius(dp(8));
            tooltipRow.setBackground(background);

            for (int i = 0; i < 3; i++) {
                TextView item = new TextView(context);
                item.setTextSize(14);
                item.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                item.setGravity(Gravity.CENTER);
                item.setIncludeFontPadding(false);
                item.setSingleLine(true);
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setMaxWidth(dp(140));
                item.setPadding(dp(14), dp(9), dp(14), dp(9));
                item.setVisibility(View.GONE);
                final int itemIndex = i;
                // Reads the slot's current text at tap time, because slots are refilled on each
                // update; setting it fires afterTextChanged before the popup is closed and focus
                // moves on.
                item.setOnClickListener(view -> {
                    if (tooltipItems[itemIndex] == null || TextUtils.isEmpty(tooltipItems[itemIndex].getText())) {
                        return;
                    }
                    String selected = tooltipItems[itemIndex].getText().toString();
                    editText.setText(selected);
                    editText.setSelection(selected.length());
                    hideTooltip();
                    goNext();
                });
                tooltipItems[i] = item;
                tooltipRow.addView(item, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, i == 0 ? 0 : 12, 0, 0, 0));
            }

            content.addView(tooltipRow, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            tooltip.setContentView(content);
            tooltip.setWidth(LayoutHelper.WRAP_CONTENT);
            tooltip.setHeight(LayoutHelper.WRAP_CONTENT);
            // Paired with the adds in positionTooltip and covering every dismiss path, so
            // listeners never pile up across show cycles.
            tooltip.setOnDismissListener(() -> {
                getViewTreeObserver().removeOnGlobalLayoutListener(tooltipLayoutListener);
                getViewTreeObserver().removeOnScrollChangedListener(tooltipScrollListener);
            });
        }

        // Fills one slot per match and hides the rest.
        for (int i = 0; i < tooltipItems.length; i++) {
            TextView item = tooltipItems[i];
            if (i < matches.size()) {
                String value = matches.get(i);
                SpannableString text = new SpannableString(value);
                // The typed part and the rest of each word get different colors. Example: prefix
                // "ab" with "abandon" colors "ab" one way and "andon" the other; split is capped
                // at the word's length.
                int split = Math.min(prefix.length(), value.length());
                text.setSpan(new ForegroundColorSpan(0xffbababa), 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(0xffffffff), split, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setText(text);
                // Only the first suggestion gets a highlight background.
                item.setBackground(i == 0 ? Theme.createRoundRectDrawable(dp(5), 0x1affffff) : null);
                item.setVisibility(View.VISIBLE);
            } else {
                item.setText("");
                item.setBackground(null);
                item.setVisibility(View.GONE);
            }
        }

        // Placement runs after the content changes because the popup's measured size depends on
        // the visible slots.
        positionTooltip();
    }

    /**
     * Works in screen coordinates against the window's visible frame, then converts to window
     * coordinates for the popup; the popup is hidden whenever the cell is off screen or outside
     * that frame.
     */
    private void positionTooltip() {
        getWindowVisibleDisplayFrame(tooltipVisibleFrame);
        getLocationOnScreen(tooltipScreenLocation);
        getLocationInWindow(tooltipWindowLocation);

        if (!getLocalVisibleRect(tooltipVisibleCell)) {
            hideTooltip();
            return;
        }
        // The local visible rect is shifted to screen coordinates so it can be compared with the
        // visible frame.
        tooltipVisibleCell.offset(tooltipScreenLocation[0], tooltipScreenLocation[1]);
        if (!Rect.intersects(tooltipVisibleCell, tooltipVisibleFrame)) {
            hideTooltip();
            return;
        }

        LinearLayout content = (LinearLayout) tooltip.getContentView();
        // Width is capped at 260 dp or the frame width, whichever is smaller; height is
        // unconstrained.
        content.measure(
                MeasureSpec.makeMeasureSpec(Math.min(dp(260), tooltipVisibleFrame.width()), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int gap = dp(9);

        // Show above the cell when there is no room below; hide if neither side fits
        boolean above = tooltipScreenLocation[1] + getHeight() + gap + height > tooltipVisibleFrame.bottom;
        // Example: frame bottom 1000, cell top 900, height 80, gap 20, popup 60: 900+80+20+60 =
        // 1060 > 1000, so it goes above at 900-20-60 = 820, which fits if the frame top is below
        // 820.
        if (above && tooltipScreenLocation[1] - gap - height < tooltipVisibleFrame.top) {
            hideTooltip();
            return;
        }

        // Below the cell the arrow sits first and points up; above, it sits last and is turned 180
        // degrees to point down at the cell.
        if (content.indexOfChild(tooltipArrow) != (above ? 1 : 0)) {
            content.removeView(tooltipArrow);
            content.addView(tooltipArrow, above ? 1 : 0);
            tooltipArrow.setRotation(above ? 180 : 0);
        }

        // Centers the popup on the cell, then clamps it inside the frame. Example: cell at x=0,
        // width 300, popup 400, frame 0 to 1080: (300-400)/2 = -50, min(-50, 680) = -50, max(0,
        // -50) = 0.
        int x = Math.max(
                tooltipVisibleFrame.left,
                Math.min(tooltipScreenLocation[0] + (getWidth() - width) / 2, tooltipVisibleFrame.right - width)
        );
        int y = above
                ? tooltipScreenLocation[1] - gap - height
                : tooltipScreenLocation[1] + getHeight() + gap;
        // Adds the difference between window and screen origins, since showAtLocation and update
        // take window coordinates.
        int windowX = x + tooltipWindowLocation[0] - tooltipScreenLocation[0];
        int windowY = y + tooltipWindowLocation[1] - tooltipScreenLocation[1];
        // Skips redundant updates on the frequent scroll and layout callbacks.
        if (tooltip.isShowing()) {
            if (tooltipX != windowX || tooltipY != windowY || tooltipWidth != width || tooltipHeight != height) {
                tooltip.update(windowX, windowY, width, height);
            }
        } else {
            tooltip.setWidth(width);
            tooltip.setHeight(height);
            tooltip.showAtLocation(this, Gravity.LEFT | Gravity.TOP, windowX, windowY);
            // Added only when the popup first shows; while it shows, every layout or scroll
            // repositions it.
            getViewTreeObserver().addOnGlobalLayoutListener(tooltipLayoutListener);
            getViewTreeObserver().addOnScrollChangedListener(tooltipScrollListener);
        }

        tooltipX = windowX;
        tooltipY = windowY;
        tooltipWidth = width;
        tooltipHeight = height;
    }

    private void updateTooltipPosition() {
        // Ignores callbacks arriving after the popup closed.
        if (tooltip != null && tooltip.isShowing()) {
            positionTooltip();
        }
    }

    private void hideTooltip() {
        // Safe to call before the popup exists or while it is closed.
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }
}
