/*
 * Builds the screen where a user types an amount to send to a wallet recipient, given either as an
 * address or as a user, and then starts the transfer. The constructor resolves the recipient and
 * fetches a fee estimate. Every text change runs through updateAmount, which checks the amount
 * against the transfer minimum and the balance, sets the send button, and refreshes the balance,
 * fee and preview rows. The nested AmountInputView draws each typed character through its own span
 * so that digits, separators and widths animate as the text changes. send() either transfers
 * straight to a user or opens a transaction sheet first. The returnTo methods then choose the
 * fragment that onCustomTransitionAnimation flies the coin into.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.LocaleController.getString;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BotWebViewVibrationEffect;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.AlertDialogDecor;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ActionBar.MessageDrawable;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AnimatedColor;
import org.telegram.ui.Components.AnimatedFloat;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.LoadingSpan;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public class WalletSendEnterAmount extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Relative text size used in the preview pill. setPreviewFractionSpan applies it to the digits
     * after the decimal separator, and getGramsPreview applies it to the currency label as well.
     */
    private static final float PREVIEW_FRACTION_SCALE = 0.85714287f;
    /**
     * Amount field made of one horizontal row: a prefix slot holding either the diamond or a
     * currency symbol, then the edit text, then a currency label. updateCharacters swaps every raw
     * character for an AmountCharacterSpan, so the spans and the editText draw overrides share
     * animationProgress. onMeasure shrinks the whole row to fit the available width.
     */
    public static class AmountInputView extends FrameLayout implements Theme.Colorable {

        /**
         * Length of every glyph, cursor and prefix animation in this view. The same value is also
         * the clock length for each glyph's own fade in or fade out.
         */
        public static final long ANIMATION_DURATION_MS = 320;
        public static final Interpolator ANIMATION_INTERPOLATOR = CubicBezierInterpolator.EASE_OUT_QUINT;
        /**
         * Scale a new glyph starts from and an exiting glyph shrinks to. setScaleProperty can
         * replace it at runtime through animationStartScale.
         */
        public static final float ANIMATION_START_SCALE = 0.5f;
        /**
         * Vertical travel of a glyph as a fraction of 44dp. With 0.1, a new glyph drops in from
         * 4.4dp above the baseline and an exiting glyph sinks 4.4dp below it.
         */
        public static final float ANIMATION_MOVE_AMPLITUDE = 0.1f;

        private final WalletDiamondView diamondView;
        private final TextView symbolView;
        private final FrameLayout prefixContainer;
        private final EditTextBoldCursor editText;
        private final AnimatedTextView currencyView;
        private final LinearLayout row;
        private final Theme.ResourcesProvider resourcesProvider;
        private final boolean walletAmountStyle;

        /**
         * Springs started by animatePrefix. They are kept so that the next prefix change, or
         * detaching the view, can cancel them before starting new ones.
         */
        private SpringAnimation diamondWobble;
        private SpringAnimation symbolWobble;

        /**
         * State of the prefix slot. showingCurrency and showingSymbol are the targets that
         * setCurrency sets, and prefixTargetWidth is the width the slot animates toward.
         * currencyInitialized lets the very first setCurrency call apply its state without
         * animating.
         */
        private ValueAnimator prefixAnimator;
        private boolean showingCurrency;
        private boolean showingSymbol;
        private int prefixTargetWidth;
        private boolean currencyInitialized;

        /**
         * Theme key for the cursor, selection handles, highlight and (in wallet style) the
         * currency label. setCurrency switches it between the gram and currency colours, and
         * updateColors reads it.
         */
        private int cursorColorKey = Theme.key_featuredStickers_addButton;

        /**
         * Runs animationProgress from 0 to 1 after each text change. Every span's advance, every
         * glyph's x position and the empty-field minimum width all read that shared value through
         * movementProgress.
         */
        private ValueAnimator animator;
        private final ArrayList<AmountCharacterSpan> characters = new ArrayList<>();
        /**
         * 1 means no animation is running. In that state appearanceProgress reports fully shown
         * glyphs and the editText onDraw override skips the disappearing glyphs.
         */
        private float animationProgress = 1f;
        private float displayWidth;

        /**
         * emptyFromOrigin is the screen x where the old text began just before the whole text was
         * deleted. It anchors the glyphs that fade out once the field is empty. emptyFromWidth is
         * the old text width that the minimum width shrinks from.
         */
        private float emptyFromOrigin;
        private float emptyFromWidth;
        /**
         * The text handed to the last updateCharacters call. The next call diffs against it to
         * decide which characters were kept, added or removed.
         */
        private String previousRaw = "";
        /**
         * Glyphs of removed characters. They are no longer spans, so the editText onDraw override
         * paints them until the animation ends. updateCharacters clears the list on each call.
         */
        private final ArrayList<DisappearingGlyph> disappearing = new ArrayList<>();
        /**
         * Scale used by GlyphMotion for glyphs that are entering or leaving. It starts at
         * ANIMATION_START_SCALE.
         */
        private float animationStartScale = ANIMATION_START_SCALE;
        /**
         * Separators that are drawn on screen. The raw text always holds '.' or ',', and
         * AmountCharacterSpan draws these strings in their place. setCurrency changes them when a
         * currency rate defines its own separators. An empty grouping string turns grouping off.
         */
        private String groupingSeparator = ",";
        private String decimalSeparator = ".";
        /**
         * True only while setAmountText replaces the text. The TextWatcher uses it to keep
         * programmatic changes from counting as user edits on the diamond.
         */
        private boolean settingAmount;
        /**
         * Maps progress into the entering and exiting scale after clamping it to 0..1. For
         * example, 0.3 gives a start scale of 0.7, and 2 gives 0, so glyphs grow from nothing.
         */
        public void setScaleProperty(float progress) {
            animationStartScale = 1f - Math.max(0, Math.min(1, progress));
        }
        public WalletDiamondView getDiamondView() {
            return diamondView;
        }

        public AmountInputView(Context context, Theme.ResourcesProvider resourcesProvider) {
            this(context, resourcesProvider, true);
        }

        /**
         * Builds the row in a fixed order: prefix slot, edit text, currency label. The public
         * constructor always passes true, so the wallet-style branches run for every instance
         * created through it.
         */
        private AmountInputView(Context context, Theme.ResourcesProvider resourcesProvider, boolean walletAmountStyle) {
            super(context);
            this.resourcesProvider = resourcesProvider;
            this.walletAmountStyle = walletAmountStyle;

            // Clipping is turned off here and on the row and prefix slot. Glyphs that rise above
            // or sink below the baseline, and the wobbling prefix, can draw outside their bounds
            // without being cut off.
            setClipChildren(false);
            setClipToPadding(false);

            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Forcing left-to-right keeps the prefix on the left of the number and the currency
            // label on its right, even in right-to-left locales.
            row.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            row.setClipChildren(false);
            row.setClipToPadding(false);
            addView(row, LayoutHelper.createFrame(
                    LayoutHelper.WRAP_CONTENT,
                    LayoutHelper.MATCH_PARENT,
                    Gravity.CENTER
            ));

            prefixContainer = new FrameLayout(context);
            prefixContainer.setClipChildren(false);
            prefixContainer.setClipToPadding(false);
            // Lifting the prefix slot above its siblings means the diamond, which overlaps the
            // edit text through its negative margins, draws on top during the intro and the
            // wobble.
            prefixContainer.setTranslationZ(AndroidUtilities.dp(1));
            row.addView(prefixContainer, LayoutHelper.createLinear(
                    59,
                    60,
                    Gravity.CENTER_VERTICAL
            ));
            // Matches the 59dp width given to the slot above. animatePrefix interpolates from the
            // current width, so the target starts equal to it.
            prefixTargetWidth = AndroidUtilities.dp(59);

            diamondView = new WalletDiamondView(context, 60, true);
            diamondView.setInputDrivenRotation();
            prefixContainer.addView(diamondView, LayoutHelper.createFrame(
                    60,
                    60,
                    Gravity.CENTER_VERTICAL | Gravity.LEFT,
                    0, -5, -2, 0
            ));

            symbolView = new TextView(context);
            ThemeBind.textColor(symbolView, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
            symbolView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 44);
            symbolView.setTypeface(AndroidUtilities.getTypeface("fonts/gram.ttf"));
            symbolView.setGravity(Gravity.CENTER_VERTICAL);
            symbolView.setIncludeFontPadding(false);
            symbolView.setSingleLine(true);
            // The symbol starts hidden and fully transparent. animatePrefix or
            // finishPrefixTransition show it only when setCurrency decides a left-side symbol is
            // needed.
            symbolView.setVisibility(INVISIBLE);
            symbolView.setAlpha(0f);
            prefixContainer.addView(symbolView, LayoutHelper.createFrame(
                    LayoutHelper.WRAP_CONTENT,
                    60,
                    Gravity.CENTER_VERTICAL | Gravity.LEFT
            ));

            // Edit text with drawing overrides. drawCursor reshapes the cursor, onDraw paints the
            // disappearing glyphs on top of the span-drawn text, and touches or range selections
            // cut any running character animation short.
            editText = new EditTextBoldCursor(context) {
                private final AnimatedFloat cursorScale = new AnimatedFloat(this, 180, CubicBezierInterpolator.EASE_OUT_QUINT);
                private final AnimatedFloat hintCursor = new AnimatedFloat(this, ANIMATION_DURATION_MS, ANIMATION_INTERPOLATOR);
                private float hintCursorProgress;
                private float currentCursorScale = 1f;

                @Override
                public void drawCursor(Canvas canvas, GradientDrawable cursorDrawable) {
                    // Scales the cursor's top and bottom toward the text baseline, so a shorter
                    // cursor still sits on the baseline. For example, baseline 100, top 40, bottom
                    // 110 and scale 0.5 give top 70 and bottom 105.
                    if (AmountInputView.this.walletAmountStyle) {
                        cursorDrawable.setCornerRadius(AndroidUtilities.dpf2(1.5f));
                        int baseline = getLayout().getLineBaseline(0);
                        Rect bounds = cursorDrawable.getBounds();
                        int top = Math.round(baseline + (bounds.top - baseline) * currentCursorScale);
                        int bottom = Math.round(baseline + (bounds.bottom - baseline) * currentCursorScale);
                        int left = bounds.left;
                        int width = bounds.width();
                        // While the field is empty, the cursor slides toward the spot just left of
                        // the right-aligned hint "0". That spot is the visible right edge minus
                        // the compound paddings, the width of "0" and the cursor width. The slide
                        // is driven by hintCursorProgress.
                        if (hintCursorProgress > 0f) {
                            float showcaseX = (float) getWidth() + getScrollX() - (float) getCompoundPaddingLeft() - (float) getCompoundPaddingRight() - getPaint().measureText("0") - (float) width;
                            left = Math.round(left + (showcaseX - left) * hintCursorProgress);
                        }
                        cursorDrawable.setBounds(left, top, left + width, bottom);
                    }
                    super.drawCursor(canvas, cursorDrawable);
                }

                @Override
                public void onDraw(Canvas canvas) {
                    if (AmountInputView.this.walletAmountStyle) {
                        Editable amountText = getText();
                        // The filter allows at most one separator, so the larger of the two
                        // indexOf results is either that separator or -1.
                        int separator = Math.max(TextUtils.indexOf(amountText, '.'), TextUtils.indexOf(amountText, ','));
                        // Shrinks the cursor once it sits after the separator, where the fraction
                        // digits are drawn at a smaller size. The AnimatedFloat eases between the
                        // two heights.
                        currentCursorScale = cursorScale.set(separator >= 0 && getSelectionStart() > separator ? 0.6363636f : 1f);
                        // Target is 1 when the field is empty. This drives the cursor's slide
                        // toward the hint in drawCursor.
                        hintCursorProgress = hintCursor.set(length() == 0);
                    }
                    super.onDraw(canvas);
                    // Disappearing glyphs exist only while the character animation runs. Once it
                    // reaches 1 they are not drawn, even if the list still holds entries.
                    if (animationProgress >= 1f) return;

                    Paint paint = getPaint();
                    float textSize = paint.getTextSize();
                    // Disappearing glyphs carry x positions measured from the start of the number.
                    // When the text is empty there is no layout line, so the origin captured in
                    // beforeTextChanged, plus the current scroll, stands in for where the number
                    // began.
                    float oldGlyphX = getCompoundPaddingLeft();
                    if (length() == 0) {
                        oldGlyphX += getScrollX() + emptyFromOrigin;
                    } else if (getLayout() != null) {
                        oldGlyphX += getLayout().getLineLeft(0);
                    }
                    int baseline = getBaseline();

                    for (DisappearingGlyph item : disappearing) {
                        // Fraction glyphs use 28/44 of the normal size, the same ratio
                        // AmountCharacterSpan uses, so a glyph keeps its size while it fades out.
                        paint.setTextSize(item.fraction ? 28f * textSize / 44f : textSize);
                        item.motion.draw(canvas, paint, item.glyph, oldGlyphX, baseline);
                    }
                    // The paint belongs to the EditText and is shared with normal text drawing, so
                    // its size must be restored after the loop.
                    paint.setTextSize(textSize);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Jumps the character animation to its end before the touch is handled, so the
                    // cursor is placed against final positions and not against widths that are
                    // still moving.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        AmountInputView.this.finishAnimation();
                        if (AmountInputView.this.walletAmountStyle) {
                            hintCursor.force(length() == 0);
                        }
                    }
                    return super.onTouchEvent(event);
                }

                @Override
                public void onSelectionChanged(int selStart, int selEnd) {
                    super.onSelectionChanged(selStart, selEnd);
                    // A range selection also ends the animation. updateCharacters likewise refuses
                    // to animate while a range is selected.
                    if (selStart != selEnd) {
                        AmountInputView.this.finishAnimation();
                    }
                }
            };
            ThemeBind.textColor(editText, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            ThemeBind.hintTextColor(editText, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
            // The hint "0" is what the first typed zero visually replaces. updateCharacters seeds
            // the first glyph's width from the width of "0" for this reason. In wallet style,
            // refreshCharacterLayout later sets the hint only while the text is empty.
            editText.setHint("0");
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 44);
            editText.setTypeface(AndroidUtilities.getTypeface("fonts/gram.ttf"));
            editText.setIncludeFontPadding(false);
            editText.setSingleLine(true);
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            editText.setBackground(null);
            editText.setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), 0);
            editText.setMinWidth(AndroidUtilities.dp(24));
            // Horizontal scrolling lets the single line grow past the view width. The parent
            // onMeasure then shrinks the whole row instead of wrapping or clipping the number.
            editText.setHorizontallyScrolling(true);
            editText.setCursorWidth(walletAmountStyle ? 3f : 2f);
            editText.setCursorSize(AndroidUtilities.dp(48));
            ThemeBind.cursorColor(editText, cursorColorKey, resourcesProvider);
            ThemeBind.editHandlesColor(editText, cursorColorKey, resourcesProvider);
            ThemeBind.highlightColor(editText, ThemeBind.multAlpha(cursorColorKey, 0.3f), resourcesProvider);
            editText.setAllowDrawCursor(true);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Only digits and both separators can be typed. parseAmount later turns ',' into '.',
            // and the fragment's InputFilter allows only one separator in total.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            row.addView(editText, LayoutHelper.createLinear(
                    LayoutHelper.WRAP_CONTENT,
                    60,
                    Gravity.CENTER_VERTICAL
            ));

            // Currency label whose width follows its animated text. getBaseline reports the text
            // baseline with the drawable centred vertically, so onLayout can align it with the
            // edit text. onMeasure measures it without limit up to the screen width and then
            // reports the current animated drawable width.
            currencyView = new AnimatedTextView(context, false, true, false, true, true) {
                @Override
                public int getBaseline() {
                    return Math.round((getHeight() - getDrawable().getHeight()) / 2f) - getPaint().getFontMetricsInt().ascent;
                }
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.x, MeasureSpec.AT_MOST), heightMeasureSpec);
                    setMeasuredDimension(resolveSize((int) Math.ceil(getDrawable().getCurrentWidth()), widthMeasureSpec), getMeasuredHeight());
                }
            };
            currencyView.setAnimationProperties(.35f, 0, 420, 3.5f, CubicBezierInterpolator.EASE_OUT_QUINT);
            currencyView.setScaleProperty(.2f);
            currencyView.setAllowCancel(true);
            // The drawable's width changes while text morphs, so each width update asks for a new
            // layout to keep the row tight around it.
            currencyView.getDrawable().setOnWidthUpdatedListener(currencyView::requestLayout);
            if (walletAmountStyle) {
                currencyView.setTextColor(Theme.getColor(cursorColorKey, resourcesProvider));
            } else {
                ThemeBind.textColor(currencyView, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
            }
            currencyView.setTextSize(AndroidUtilities.dp(28));
            currencyView.setTypeface(AndroidUtilities.getTypeface("fonts/gram.ttf"));
            currencyView.setGravity(Gravity.LEFT);
            currencyView.getDrawable().setIncludeFontPadding(false);
            currencyView.setText(LocaleController.getString(R.string.GramCurrency), false);
            row.addView(currencyView, LayoutHelper.createLinear(
                    LayoutHelper.WRAP_CONTENT,
                    60,
                    Gravity.CENTER_VERTICAL,
                    4, 0, 0, 0
            ));

            // A tap anywhere on the amount area focuses the field and opens the keyboard, not just
            // a tap on the edit text itself.
            setOnClickListener(v -> {
                editText.requestFocus();
                AndroidUtilities.showKeyboard(editText);
            });

            editText.addTextChangedListener(new TextWatcher() {
                private boolean appendDecimal;
                private boolean addingDecimal;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Runs only when the whole text is being replaced by nothing. It records where
                    // the old line began relative to the scroll, because after the deletion the
                    // layout no longer holds that position and onDraw needs it to place the fading
                    // glyphs.
                    if (s.length() > 0 && count == s.length() && after == 0 && editText.getLayout() != null) {
                        emptyFromOrigin = editText.getLayout().getLineLeft(0) - editText.getScrollX();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // a lone leading "0" gets a decimal separator appended
                    appendDecimal = count > 0 && TextUtils.equals(s, "0");
                    // Only user edits move the diamond. The argument is true when at least as many
                    // characters are inserted as removed. For example, typing a digit (count 1,
                    // before 0) gives true, and a backspace (count 0, before 1) gives false. Edits
                    // that change nothing are skipped.
                    if (!settingAmount && !addingDecimal && (before != 0 || count != 0)) {
                        diamondView.onAmountEdited(count > 0 && count >= before);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Appending '.' fires this watcher again. That nested pass sees "0." (so
                    // appendDecimal stays false) and runs updateCharacters itself, which is why
                    // this outer pass only moves the cursor and returns. Deleting the separator
                    // from "0." inserts nothing (count 0), so the separator is not added back.
                    if (appendDecimal) {
                        appendDecimal = false;
                        addingDecimal = true;
                        try {
                            s.append('.');
                        } finally {
                            addingDecimal = false;
                        }
                        editText.setSelection(s.length());
                        return;
                    }
                    updateCharacters(s);
                }
            });
        }

        /**
         * Switches the field between gram entry and fiat entry. For example, with USD and no rate
         * loaded, the symbol is "$" on the left and the label shows "USD". For another code
         * without a rate, the code itself is the symbol and is shown only in the label, so the
         * prefix slot collapses to zero width.
         */
        public void setCurrency(GramWallet wallet, boolean isCurrency) {
            // Animations run only after the first call and while the view is on screen. The first
            // call, or any call while hidden, applies the final state at once.
            boolean shouldAnimate = currencyInitialized && isAttachedToWindow() && isShown();
            if (walletAmountStyle) {
                cursorColorKey = isCurrency ? Theme.key_wallet_inputCurrency : Theme.key_featuredStickers_addButton;
                int color = Theme.getColor(cursorColorKey, resourcesProvider);
                ThemeBind.textColor(symbolView, isCurrency ? Theme.key_wallet_inputCurrency : Theme.key_featuredStickers_addButton, resourcesProvider);
                currencyView.setTextColor(color, shouldAnimate);
                ThemeBind.cursorColor(editText, cursorColorKey, resourcesProvider);
                ThemeBind.editHandlesColor(editText, cursorColorKey, resourcesProvider);
                ThemeBind.highlightColor(editText, ThemeBind.multAlpha(isCurrency ? Theme.key_wallet_inputCurrency : Theme.key_featuredStickers_addButton, .3f), resourcesProvider);
            }
            TL_wallet.currencyRate currencyRate = wallet.currencies.getSelectedCurrencyRate();
            String currency = wallet.currencies.getCurrency();
            boolean usdCurrency = TextUtils.equals(currency, "USD");
            // A rate's own symbol wins. Without one, USD falls back to "$" and every other
            // currency falls back to its code.
            String symbol = currencyRate != null && !TextUtils.isEmpty(currencyRate.symbol) ? currencyRate.symbol : usdCurrency ? "$" : currency;
            boolean currencySymbol = isCurrency && (currencyRate != null ? currencyRate.symbolLeft : usdCurrency);
            boolean spaceBetween = currencyRate != null && currencyRate.spaceBetween;
            // The prefix is re-animated only if the mode changed, the symbol appeared or
            // disappeared, or a shown symbol's text changed.
            boolean changed = showingCurrency != isCurrency || showingSymbol != currencySymbol ||
                    currencySymbol && !TextUtils.equals(symbolView.getText(), symbol);
            if (currencySymbol) {
                symbolView.setText(symbol);
                // The symbol view gets an exact width from its measured text. wobblePrefix pivots
                // on half of this layout width, so the rotation centres on the glyph.
                symbolView.getLayoutParams().width = (int) Math.ceil(symbolView.getPaint().measureText(symbol));
                symbolView.requestLayout();
            }
            showingCurrency = isCurrency;
            showingSymbol = currencySymbol;
            // Gram mode reserves 59dp for the diamond. Currency mode with a left-side symbol
            // reserves the symbol width plus 8dp when spaceBetween is set. Any other currency case
            // collapses the slot to 0.
            prefixTargetWidth = !isCurrency ? AndroidUtilities.dp(59) :
                    currencySymbol ? (int) Math.ceil(symbolView.getPaint().measureText(symbol)) + (spaceBetween ? AndroidUtilities.dp(8) : 0) : 0;
            // The first call always applies the prefix state, even when nothing changed, so the
            // diamond and symbol visibility match showingCurrency from the start.
            if (changed || !currencyInitialized) {
                animatePrefix(shouldAnimate && changed);
            }
            currencyInitialized = true;

            // When the symbol sits on the left, the label shows the currency code. Otherwise the
            // label itself carries the symbol after the number.
            currencyView.setText(!isCurrency ? LocaleController.getString(R.string.GramCurrency) : currencySymbol ? currency : symbol, shouldAnimate);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) currencyView.getLayoutParams();
            // A trailing symbol with no spaceBetween attaches directly to the digits. Every other
            // case keeps the 4dp gap.
            lp.leftMargin = isCurrency && !currencySymbol && !spaceBetween ? 0 : AndroidUtilities.dp(4);
            currencyView.setLayoutParams(lp);
            // In currency mode with a rate, a null thousands separator becomes "", which turns off
            // grouping in updateCharacters. In every other case "," is used.
            String grouping = isCurrency && currencyRate != null ? (currencyRate.thousandsSeparator == null ? "" : currencyRate.thousandsSeparator) : ",";
            String decimal = isCurrency && currencyRate != null && !TextUtils.isEmpty(currencyRate.decimalSeparator) ? currencyRate.decimalSeparator : ".";
            // Separator glyphs are fixed when spans are built, so a change has to rebuild them.
            // The text is unchanged, so the diff keeps every character. The finishAnimation calls
            // on both sides make sure the rebuild shows up at once without a transition.
            if (!TextUtils.equals(groupingSeparator, grouping) || !TextUtils.equals(decimalSeparator, decimal)) {
                finishAnimation();
                groupingSeparator = grouping;
                decimalSeparator = decimal;
                updateCharacters(editText.getText());
                finishAnimation();
            }
        }

        /**
         * Intro animation. At progress 0 the diamond sits at the centre of this view, and at 1 it
         * sits in its slot. The sine term lifts it by up to 36dp at mid-flight (progress 0.5). The
         * text slides in from the centre and fades in with revealProgress, which can run ahead of
         * progress.
         */
        public void setIntroProgress(float progress, float revealProgress, boolean finished) {
            float inv = 1f - progress;
            float centerX = getWidth() / 2f - row.getLeft();
            // The offset measures from the diamond's own centre through the row and slot offsets,
            // so the centre point is exact even though the diamond is nested two levels deep.
            prefixContainer.setTranslationX((centerX - prefixContainer.getLeft() - diamondView.getLeft() - diamondView.getWidth() / 2f) * inv);
            prefixContainer.setTranslationY(
                    (getHeight() / 2f - row.getTop() - prefixContainer.getTop() - diamondView.getTop() - diamondView.getHeight() / 2f) * inv
                    - (float) AndroidUtilities.dp(36) * (float) Math.sin(progress * Math.PI)
            );
            // The text block is centred using the label's right edge, unless the label is GONE, so
            // the number and label slide in together as one unit.
            float textRight = (currencyView.getVisibility() == GONE ? editText : currencyView).getRight();
            float textTranslationX = (centerX - (editText.getLeft() + textRight) / 2f) * (1f - revealProgress);
            editText.setTranslationX(textTranslationX);
            currencyView.setTranslationX(textTranslationX);
            editText.setAlpha(revealProgress);
            currencyView.setAlpha(revealProgress);
            // The diamond takes input only after the intro has finished and only in gram mode,
            // where it is visible.
            diamondView.setEnabled(finished && !showingCurrency);
            diamondView.setIntroProgress(progress);
        }

        /**
         * A removed character that keeps fading out after its span has been dropped. Its motion is
         * rebuilt as exiting from the snapshot, so alpha, scale and offset reverse from whatever
         * state the glyph had reached.
         */
        public class DisappearingGlyph {
            final String glyph;
            final boolean fraction;
            final GlyphMotion motion;
            public DisappearingGlyph(String glyph, boolean fraction, GlyphMotion motion) {
                this.glyph = glyph;
                this.fraction = fraction;
                // The snapshot passed in has fromX equal to toX, equal to the glyph's current x.
                // Rebuilding with motion.fromX as the target therefore keeps the glyph
                // horizontally still while it fades.
                this.motion = new GlyphMotion(motion, motion.fromX, true);
            }
        }

        /**
         * Animation state of one glyph. Horizontal motion from fromX to toX follows the view's
         * shared movementProgress. Alpha, scale and vertical offset follow this glyph's own clock
         * from appearanceStart. A glyph can therefore finish appearing even after several rebuilds
         * in a row.
         */
        public class GlyphMotion {
            private final float fromX;
            private final float fromScale;
            private final float fromY;
            private final float fromAlpha;
            private final float toX;
            private final boolean exiting;
            private final long appearanceStart;

            public GlyphMotion(GlyphMotion from, float toX) {
                this(from, toX, false);
            }

            /**
             * From null, a new glyph starts transparent, at animationStartScale and 4.4dp above
             * the baseline. A non-exiting rebuild keeps the previous start values and clock, so a
             * glyph halfway through appearing continues without restarting. An exiting rebuild
             * restarts the clock from the glyph's current appearance.
             */
            public GlyphMotion(GlyphMotion from, float toX, boolean exiting) {
                this.exiting = exiting;
                this.toX = toX;
                fromX = from != null ? from.fromX : toX;
                // Exiting motions get a fresh clock so the full fade-out time is available. Kept
                // glyphs inherit the old clock.
                appearanceStart = from == null || exiting ? SystemClock.uptimeMillis() : from.appearanceStart;
                // Used only for exiting motions. For example, if a glyph that started at alpha 0
                // was 50% through its eased appearance, its exit starts from alpha 0.5.
                float appearanceProgress = from == null || !exiting ? 0f : from.appearanceProgress();
                fromAlpha = from == null ? 0f : from.fromAlpha + (1f - from.fromAlpha) * appearanceProgress;
                fromScale = from == null ? animationStartScale : from.fromScale + (1f - from.fromScale) * appearanceProgress;
                // The vertical offset is scaled by the remaining appearance. A glyph removed
                // halfway down starts its exit from half the entry offset.
                fromY = from == null ? -AndroidUtilities.dpf2(44) * ANIMATION_MOVE_AMPLITUDE : from.fromY * (1f - appearanceProgress);
            }

            /**
             * Motion of a glyph already at rest: fully visible, full size, on the baseline, and
             * not moving horizontally.
             */
            private GlyphMotion(float x, float alpha, float scale, float y) {
                exiting = false;
                fromX = toX = x;
                fromAlpha = alpha;
                fromScale = scale;
                fromY = y;
                appearanceStart = SystemClock.uptimeMillis();
            }

            /**
             * Freezes horizontal position at x while keeping the partial appearance state and
             * clock of from.
             */
            private GlyphMotion(float x, GlyphMotion from) {
                exiting = from.exiting;
                fromX = toX = x;
                fromAlpha = from.fromAlpha;
                fromScale = from.fromScale;
                fromY = from.fromY;
                appearanceStart = from.appearanceStart;
            }

            /**
             * Captures where the glyph is drawn right now, so the next motion starts from its
             * current x. When no animation is running, the glyph is reported as fully shown.
             */
            public GlyphMotion snapshot() {
                if (animationProgress >= 1f) {
                    return new GlyphMotion(x(), 1f, 1f, 0f);
                }
                return new GlyphMotion(x(), this);
            }

            /**
             * With no animation running, every glyph counts as fully shown. Otherwise the glyph's
             * own elapsed time over 320ms, capped at 1, passes through the ease-out curve.
             */
            private float appearanceProgress() {
                if (animationProgress >= 1f) return 1f;
                float progress = Math.min(1f, (SystemClock.uptimeMillis() - appearanceStart) / (float) ANIMATION_DURATION_MS);
                return ANIMATION_INTERPOLATOR.getInterpolation(progress);
            }

            private float x() {
                return fromX + (toX - fromX) * movementProgress();
            }

            /**
             * Draws one glyph at line origin x plus its animated x. Entering glyphs move toward
             * alpha 1, full scale and the baseline. Exiting glyphs move toward alpha 0,
             * animationStartScale and 4.4dp below the baseline.
             */
            public void draw(Canvas canvas, Paint paint, String text, float x, int baseline) {
                float appearanceProgress = appearanceProgress();
                // The alpha target depends on the direction: 1 for entering and 0 for exiting.
                // Once an exiting glyph reaches 0, it is skipped completely.
                float alpha = fromAlpha + ((exiting ? 0f : 1f) - fromAlpha) * appearanceProgress;
                if (alpha <= 0f) return;

                int baseAlpha = paint.getAlpha();
                float textWidth = paint.measureText(text);
                canvas.save();
                // The canvas origin is placed on the baseline so drawText can draw at 0,0. The
                // vertical term moves the glyph from fromY toward its end offset.
                canvas.translate(
                        x + x(),
                        baseline + fromY + ((exiting ? AndroidUtilities.dpf2(44) * ANIMATION_MOVE_AMPLITUDE : 0f) - fromY) * appearanceProgress
                );
                float scale = fromScale + ((exiting ? animationStartScale : 1f) - fromScale) * appearanceProgress;
                // The scale pivot is the glyph's horizontal centre and its vertical centre
                // relative to the baseline. ascent is negative, so the average of ascent and
                // descent lies above the baseline.
                canvas.scale(scale, scale, textWidth / 2f, (paint.ascent() + paint.descent()) / 2f);
                // The shared paint's alpha is multiplied for this glyph only and restored right
                // after.
                paint.setAlpha(Math.round(baseAlpha * alpha));
                canvas.drawText(text, 0, 0, paint);
                paint.setAlpha(baseAlpha);
                canvas.restore();
            }
        }

        /**
         * Span that replaces one raw character. Its width is animated from fromAdvance to
         * toAdvance, and it draws its glyph through GlyphMotion instead of normal text. When comma
         * is set, a grouping separator is drawn in front of the glyph as part of the same span,
         * and its width is counted in the advance.
         */
        public class AmountCharacterSpan extends ReplacementSpan {
            private final String glyph;
            private final String groupingGlyph;
            private final boolean comma;
            private final boolean fraction;
            private GlyphMotion glyphMotion;
            private GlyphMotion commaMotion;
            private int fromAdvance;
            private int toAdvance;
            private float currentOffset;

            public AmountCharacterSpan(String glyph, boolean comma, boolean fraction) {
                this.glyph = glyph;
                // The grouping glyph is captured when the span is built. setCurrency therefore has
                // to rebuild the spans to change it.
                this.groupingGlyph = comma ? groupingSeparator : "";
                this.comma = comma;
                this.fraction = fraction;
            }

            /**
             * Width of the glyph plus any grouping separator, measured at fraction size for
             * fraction glyphs. The paint's size is restored before returning, because the paint is
             * shared.
             */
            private float fullWidth(Paint paint) {
                float textSize = paint.getTextSize();
                if (fraction) paint.setTextSize(28f * textSize / 44f);
                float width = paint.measureText(glyph) + paint.measureText(groupingGlyph);
                paint.setTextSize(textSize);
                return width;
            }

            private int advance() {
                return Math.round(fromAdvance + (toAdvance - fromAdvance) * movementProgress());
            }

            @Override
            public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                if (fm != null) {
                    paint.getFontMetricsInt(fm);
                }
                return advance();
            }

            @Override
            public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
                float textSize = paint.getTextSize();
                if (fraction) paint.setTextSize(28f * textSize / 44f);

                // currentOffset is the sum of the advances before this span, so x minus it is
                // where the number begins. Both motions hold x positions measured from there,
                // which lets glyphs move independently of where the layout has put each span
                // mid-animation.
                float glyphX = x - currentOffset;
                if (commaMotion != null) {
                    commaMotion.draw(canvas, paint, groupingGlyph, glyphX, y);
                }
                glyphMotion.draw(canvas, paint, glyph, glyphX, y);
                paint.setTextSize(textSize);
            }
        }

        /**
         * Removing listeners before cancel keeps the old end listener from setting visibility
         * during the switch. The springs are cancelled so each new change starts from the current
         * angle.
         */
        private void animatePrefix(boolean animated) {
            // Only the latest animator may set the final visibility, so any earlier one is dropped
            // entirely here.
            if (prefixAnimator != null) {
                prefixAnimator.removeAllListeners();
                prefixAnimator.cancel();
                prefixAnimator = null;
            }
            if (diamondWobble != null) {
                diamondWobble.cancel();
            }
            if (symbolWobble != null) {
                symbolWobble.cancel();
            }

            if (!animated) {
                finishPrefixTransition();
                return;
            }

            int startWidth = prefixContainer.getLayoutParams().width;
            float startCoinAlpha = diamondView.getAlpha();
            float startSymbolAlpha = symbolView.getAlpha();
            float coinAlpha = showingCurrency ? 0f : 1f;
            float symbolAlpha = showingSymbol ? 1f : 0f;
            // Both views are made visible if either end of the fade needs them. A view that is
            // fading out stays drawn until the end listener hides it.
            if (startCoinAlpha > 0f || coinAlpha > 0f) diamondView.setVisibility(VISIBLE);
            if (startSymbolAlpha > 0f || symbolAlpha > 0f) symbolView.setVisibility(VISIBLE);
            diamondView.setEnabled(!showingCurrency);

            // Direction is positive when switching to currency and negative when switching back,
            // so the wobble swings the opposite way each time.
            diamondWobble = wobbleDiamond(showingCurrency ? 24f : -24f);
            symbolWobble = wobblePrefix(symbolView, showingCurrency ? 18f : -18f);

            prefixAnimator = ValueAnimator.ofFloat(0f, 1f);
            prefixAnimator.setDuration(ANIMATION_DURATION_MS);
            prefixAnimator.setInterpolator(new LinearInterpolator());
            prefixAnimator.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                float eased = ANIMATION_INTERPOLATOR.getInterpolation(progress);
                // Alpha finishes within the first 120ms of the 320ms run. Progress is stretched by
                // 320/120, so at progress 0.375 both views already have their final alpha while
                // the width keeps easing.
                float alphaEased = ANIMATION_INTERPOLATOR.getInterpolation(Math.min(1f, progress * ANIMATION_DURATION_MS / 120f));
                diamondView.setAlpha(startCoinAlpha + (coinAlpha - startCoinAlpha) * alphaEased);
                symbolView.setAlpha(startSymbolAlpha + (symbolAlpha - startSymbolAlpha) * alphaEased);
                // The slot width follows the eased progress and re-lays out the row every frame,
                // so the number slides as the prefix grows or shrinks.
                prefixContainer.getLayoutParams().width = Math.round(startWidth + (prefixTargetWidth - startWidth) * eased);
                prefixContainer.requestLayout();
            });
            // Visibility is set only at the end. Views that are fading out are hidden once they
            // are no longer drawn, and the diamond is left INVISIBLE instead of GONE.
            prefixAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    prefixAnimator = null;
                    diamondView.setVisibility(showingCurrency ? INVISIBLE : VISIBLE);
                    symbolView.setVisibility(showingSymbol ? VISIBLE : INVISIBLE);
                }
            });
            prefixAnimator.start();
        }

        /**
         * Non-animated path. It applies the final alpha, visibility, width and enabled state, and
         * clears any wobble angle left by cancelled springs.
         */
        private void finishPrefixTransition() {
            diamondView.setAlpha(showingCurrency ? 0f : 1f);
            symbolView.setAlpha(showingSymbol ? 1f : 0f);
            diamondView.setConversionWobble(0f);
            symbolView.setRotation(0f);
            diamondView.setEnabled(!showingCurrency);
            diamondView.setVisibility(showingCurrency ? INVISIBLE : VISIBLE);
            symbolView.setVisibility(showingSymbol ? VISIBLE : INVISIBLE);
            prefixContainer.getLayoutParams().width = prefixTargetWidth;
            prefixContainer.requestLayout();
        }

        /**
         * If the diamond is practically invisible, it is tilted to the full offset first, so the
         * spring swings it back to 0 as it fades in. The start velocity, opposite to direction and
         * ten times it, throws it further.
         */
        private SpringAnimation wobbleDiamond(float direction) {
            // A diamond that is already visible keeps its current angle, so there is no jump.
            if (diamondView.getAlpha() < .01f) {
                diamondView.setConversionWobble(direction);
            }
            SpringAnimation animation = new SpringAnimation(new FloatValueHolder(
                    diamondView.getConversionWobble()));
            animation.setSpring(new SpringForce(0f).setDampingRatio(.3f).setStiffness(180f));
            animation.setMinimumVisibleChange(.1f);
            animation.setStartVelocity(-direction * 10f);
            animation.addUpdateListener((a, value, velocity) -> diamondView.setConversionWobble(value));
            animation.start();
            return animation;
        }

        /**
         * Rotates around the top centre of the view's fixed layout width. As in wobbleDiamond, a
         * hidden view is pre-tilted so it swings in as it appears.
         */
        private SpringAnimation wobblePrefix(View view, float direction) {
            view.setPivotX(view.getLayoutParams().width / 2f);
            view.setPivotY(0f);
            if (view.getAlpha() < .01f) {
                view.setRotation(direction);
            }
            SpringAnimation animation = new SpringAnimation(view, DynamicAnimation.ROTATION);
            animation.setSpring(new SpringForce(0f).setDampingRatio(.3f).setStiffness(180f));
            animation.setStartVelocity(-direction * 10f);
            animation.start();
            return animation;
        }

        /**
         * Replaces the text as a non-user edit. The flag is reset in finally, so later typing
         * still reaches the diamond even if setText throws. The text watchers, including
         * updateCharacters and the fragment's updateAmount, still run.
         */
        public void setAmountText(String value) {
            settingAmount = true;
            try {
                editText.setText(value);
            } finally {
                settingAmount = false;
            }
        }

        public EditTextBoldCursor getEditText() {
            return editText;
        }

        public AnimatedTextView getCurrencyView() {
            return currencyView;
        }

        /**
         * Rebuilds all spans by diffing against previousRaw. Matching prefix and suffix characters
         * keep their motion and width, and only the middle changes. For example, "123" to "1293"
         * gives common 2 and commonTail 1, so new index 3 maps to old index 2 and only the '9'
         * appears.
         */
        private void updateCharacters(Editable editable) {
            String value = editable.toString();
            int common = 0;
            while (common < Math.min(value.length(), previousRaw.length()) && value.charAt(common) == previousRaw.charAt(common)) {
                common++;
            }
            int commonTail = 0;
            // The tail scan is capped at the shorter length minus common, so prefix and suffix
            // never overlap. For example, "11" to "111" gives common 2 and a cap of 0, so the
            // third '1' counts as inserted.
            while (commonTail < Math.min(value.length(), previousRaw.length()) - common &&
                    value.charAt(value.length() - commonTail - 1) == previousRaw.charAt(previousRaw.length() - commonTail - 1)) {
                commonTail++;
            }
            // Old range [oldMiddleStart, oldMiddleEnd) was replaced by new range [newMiddleStart,
            // newMiddleEnd). Everything after them shifts by the difference in their lengths.
            int oldMiddleStart = common;
            int oldMiddleEnd = previousRaw.length() - commonTail;
            int newMiddleStart = common;
            int newMiddleEnd = value.length() - commonTail;
            ArrayList<AmountCharacterSpan> old = new ArrayList<>(characters);
            // When the first text typed into an empty field starts with "0", that zero takes over
            // from the hint. It starts fully visible instead of dropping in.
            GlyphMotion initialMotion = old.isEmpty() && previousRaw.isEmpty() && value.startsWith("0") ? new GlyphMotion(0f, 1f, 1f, 0f) : null;
            ArrayList<GlyphMotion> oldMotions = new ArrayList<>();
            ArrayList<GlyphMotion> oldCommaMotions = new ArrayList<>();
            ArrayList<String> oldCommaGlyphs = new ArrayList<>();
            ArrayList<Integer> oldAdvances = new ArrayList<>();
            float oldWidth = 0f;
            // Snapshots are taken before the animator is cancelled and animationProgress is reset,
            // so they capture the x positions and widths currently on screen.
            for (AmountCharacterSpan span : old) {
                oldMotions.add(span.glyphMotion.snapshot());
                oldAdvances.add(span.advance());
                oldWidth += span.advance();
                if (span.commaMotion != null) {
                    oldCommaMotions.add(span.commaMotion.snapshot());
                    oldCommaGlyphs.add(span.groupingGlyph);
                }
            }
            // The old animator must stop before new spans exist. Otherwise its update listener
            // would keep moving progress for the new set.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            for (AmountCharacterSpan span : editable.getSpans(0, editable.length(), AmountCharacterSpan.class)) {
                editable.removeSpan(span);
            }
            characters.clear();
            disappearing.clear();
            int decimalIndex = Math.max(value.indexOf('.'), value.indexOf(','));
            int integerEnd = decimalIndex < 0 ? value.length() : decimalIndex;
            // Number of grouping separators in the integer part. For example, an integer part of 7
            // digits gives (7-1)/3 = 2, as in 1,234,567, and 3 digits give 0. An empty grouping
            // string gives 0.
            int commaCount = groupingSeparator.isEmpty() ? 0 : Math.max(0, (integerEnd - 1) / 3);
            int commaIndex = 0;
            displayWidth = 0f;
            // Changes are animated only when the view is attached and the selection is collapsed.
            // Otherwise spans are built directly in their final state.
            boolean animate = isAttachedToWindow() && editText.getSelectionStart() == editText.getSelectionEnd();
            int fromTotal = 0;
            boolean[] oldKept = new boolean[old.size()];
            boolean[] oldCommaKept = new boolean[oldCommaMotions.size()];

            for (int i = 0; i < value.length(); ++i) {
                // Kept characters map to their old index. Those in the common prefix keep the same
                // index, and those in the suffix shift by the difference between the old and new
                // middle lengths. Characters in the new middle get -1.
                int oldIndex = i < common ? i : i >= common + (newMiddleEnd - newMiddleStart) ? i - (newMiddleEnd - newMiddleStart) + (oldMiddleEnd - oldMiddleStart) : -1;
                boolean hasOld = oldIndex >= 0 && oldIndex < old.size();
                if (hasOld) oldKept[oldIndex] = true;
                // A separator goes before a digit when the number of integer digits left, counting
                // this one, is a multiple of 3. In "1234567" that holds before '2' (6 left) and
                // before '5' (3 left).
                boolean comma = !groupingSeparator.isEmpty() && i > 0 && i < integerEnd && (integerEnd - i) % 3 == 0;
                // The raw separator is drawn as decimalSeparator. The fraction flag starts at the
                // separator itself, so the separator is drawn at the smaller size as well.
                AmountCharacterSpan span = new AmountCharacterSpan(i == decimalIndex ? decimalSeparator : String.valueOf(value.charAt(i)), comma, decimalIndex >= 0 && i >= decimalIndex);
                // When this span carries a grouping separator, its digit is drawn that far to the
                // right of the span start.
                float glyphWidth = comma ? editText.getPaint().measureText(groupingSeparator) : 0f;
                span.toAdvance = (int) Math.ceil(span.fullWidth(editText.getPaint()));
                // Kept characters start from their old animated width, so nothing jumps. New
                // characters grow from zero width.
                span.fromAdvance = hasOld ? oldAdvances.get(oldIndex) : 0;
                if (i == 0 && initialMotion != null) {
                    span.fromAdvance = span.toAdvance;
                }
                // The first character typed into an empty wallet-style field starts at the width
                // of the hint "0", so the field widens from the hint's size rather than from
                // nothing.
                if (walletAmountStyle && i == 0 && previousRaw.isEmpty() && old.isEmpty()) {
                    span.fromAdvance = (int) Math.ceil(editText.getPaint().measureText("0"));
                }
                fromTotal += span.fromAdvance;
                GlyphMotion motion = hasOld ? oldMotions.get(oldIndex) : i == 0 ? initialMotion : null;
                span.glyphMotion = new GlyphMotion(motion, displayWidth + glyphWidth);
                if (comma) {
                    // Separators are matched from the right, because grouping counts from the
                    // right. For example, with 1 old separator and 2 new ones, the indices are -1
                    // and 0: the left separator is new and the right one reuses the old motion.
                    int oldGroupIndex = oldCommaMotions.size() - commaCount + commaIndex++;
                    if (oldGroupIndex >= 0) oldCommaKept[oldGroupIndex] = true;
                    GlyphMotion commaMotion = oldGroupIndex >= 0 ? oldCommaMotions.get(oldGroupIndex) : null;
                    span.commaMotion = new GlyphMotion(commaMotion, displayWidth);
                }
                characters.add(span);
                displayWidth += span.toAdvance;
                editable.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Removed characters' old widths vanish from fromTotal. Their surplus is added to the
            // span at the edit point, so the total width shrinks smoothly. For example, an old
            // width of 100 and fromTotal of 70 add 30 to that span's start width.
            if (!characters.isEmpty()) {
                int correctionIndex = Math.min(common, characters.size() - 1);
                characters.get(correctionIndex).fromAdvance += Math.max(0, Math.round(oldWidth) - fromTotal);
            }

            if (animate) {
                for (int i = 0; i < old.size(); ++i) {
                    // Unmatched old characters fade out. The exception is a lone leading "0" when
                    // the field becomes empty, because the hint "0" takes its place.
                    if (!oldKept[i] && (!value.isEmpty() || i != 0 || !old.get(i).glyph.equals("0"))) {
                        AmountCharacterSpan span = old.get(i);
                        disappearing.add(new DisappearingGlyph(span.glyph, span.fraction, oldMotions.get(i)));
                    }
                }
                for (int i = 0; i < oldCommaMotions.size(); ++i) {
                    if (!oldCommaKept[i]) disappearing.add(new DisappearingGlyph(oldCommaGlyphs.get(i), false, oldCommaMotions.get(i)));
                }
                // Records the width that refreshCharacterLayout shrinks the minimum width from
                // while the emptied field settles on the hint.
                if (value.isEmpty() && !old.isEmpty()) emptyFromWidth = oldWidth;
            }

            previousRaw = value;
            // previousRaw is updated before the animator starts, so a text change arriving
            // mid-animation diffs against this text.
            animationProgress = animate ? 0f : 1f;
            if (animate) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(ANIMATION_DURATION_MS);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(animation -> {
                    animationProgress = (float) animation.getAnimatedValue();
                    refreshCharacterLayout();
                });
                animator.start();
            }
            // Applies the start-of-animation widths at once. Without this, the first frame would
            // show the spans with no offsets set.
            refreshCharacterLayout();
        }

        private float movementProgress() {
            return ANIMATION_INTERPOLATOR.getInterpolation(animationProgress);
        }

        /**
         * Pushes the current animated widths into the layout. Each span's offset is the sum of
         * earlier advances. Each span is set again at its own range so that its new getSize value
         * is used in the next layout. The minimum width is also recomputed for the empty-field
         * case.
         */
        private void refreshCharacterLayout() {
            Editable editable = editText.getText();
            if (walletAmountStyle) {
                String hint = editable.length() == 0 ? "0" : null;
                if (!TextUtils.equals(editText.getHint(), hint)) {
                    editText.setHint(hint);
                }
            }
            float offset = 0f;
            for (AmountCharacterSpan span : characters) {
                span.currentOffset = offset;
                offset += span.advance();
                // Skips any span no longer attached to the text, whose start is -1.
                if (editable.getSpanStart(span) >= 0) {
                    editable.setSpan(span, editable.getSpanStart(span), editable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // While the field animates to empty, the minimum width moves from the old text width
            // to the width of "0". For example, 120 and 25 at movement 0.5 give 72.5, which rounds
            // to 73 plus the paddings. The result never goes below 24dp.
            if (editable.length() == 0 && animationProgress < 1f) {
                float hintWidth = editText.getPaint().measureText("0");
                editText.setMinWidth(Math.max(
                    AndroidUtilities.dp(24),
                    Math.round(emptyFromWidth + (hintWidth - emptyFromWidth) * movementProgress()) + editText.getPaddingLeft() + editText.getPaddingRight()
                ));
            } else {
                // In wallet style with text present, the minimum width is just the paddings plus
                // 3dp, so the field hugs the spans. Otherwise it is 24dp.
                editText.setMinWidth(walletAmountStyle && editable.length() > 0 ? editText.getPaddingLeft() + editText.getPaddingRight() + AndroidUtilities.dp(3) : AndroidUtilities.dp(24));
            }
            editText.requestLayout();
            editText.invalidate();
        }

        /**
         * Does nothing when no animator is running. Otherwise it jumps every span and glyph to its
         * end state in one layout pass.
         */
        private void finishAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
                animationProgress = 1f;
                refreshCharacterLayout();
            }
        }

        /**
         * After layout, the symbol and the currency label are shifted vertically so their
         * baselines line up with the edit text's baseline. The symbol is moved only while visible.
         */
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            int baseline = editText.getTop() + editText.getBaseline();
            if (symbolView.getVisibility() == VISIBLE) {
                symbolView.setTranslationY(
                        baseline - prefixContainer.getTop() - symbolView.getTop() - symbolView.getBaseline()
                );
            }
            currencyView.setTranslationY(baseline - currencyView.getTop() - currencyView.getBaseline());
        }

        /**
         * Measures the row without a width limit at this view's height, then scales it about its
         * centre to fit. For example, a 300px view with a 400px row gives scale 0.75. A row
         * narrower than the view is never enlarged.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            row.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
            );
            // The row width is clamped to at least 1 to avoid dividing by zero on an empty
            // measure.
            float scale = Math.min(1f, getMeasuredWidth() / (float) Math.max(1, row.getMeasuredWidth()));
            row.setPivotX(row.getMeasuredWidth() / 2f);
            row.setPivotY(row.getMeasuredHeight() / 2f);
            row.setScaleX(scale);
            row.setScaleY(scale);
        }

        /**
         * Jumps both the character and prefix animations to their final state, so nothing keeps
         * running after the view is detached.
         */
        @Override
        public void onDetachedFromWindow() {
            finishAnimation();
            animatePrefix(false);
            super.onDetachedFromWindow();
        }

        /**
         * Re-reads the colour for the current cursorColorKey on theme changes. Only wallet style
         * recolours the currency label, matching the constructor.
         */
        @Override
        public void updateColors() {
            try {
                if (editText != null) {
                    final int color = Theme.getColor(cursorColorKey, resourcesProvider);
                    editText.setCursorColor(color);
                    editText.setHandlesColor(color);
                    if (walletAmountStyle && currencyView != null) {
                        currencyView.setTextColor(color, false);
                    }
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }

    }

    /**
     * Preset amount in nanos. createView shows it with 9 decimal places and trailing zeros
     * stripped, so 1500000000 is shown as "1.5".
     */
    private long initAmount = 0L;
    private TLRPC.User recipientUser;
    private String recipientAddress;
    private String recipientDomain;
    private String comment;
    /**
     * Whether a comment should be encrypted. send and loadFee pass a key only when this is set and
     * getPublicKey() returns one.
     */
    private boolean comment_encrypted = true;
    /**
     * Transaction handed back by a send callback. onCustomTransitionAnimation needs it to build
     * the closing flight animation.
     */
    private TL_wallet.walletTransaction queuedTransaction;
    private WalletSendTransition sendTransition;
    private WalletChatSendTransition chatSendTransition;
    /**
     * Target fragments chosen by returnToChat and returnToWallet. Which one is set decides the
     * kind of closing transition.
     */
    private ChatActivity chatSendDestination;
    private WalletActivity sendDestination;
    private boolean openChat;

    private LinearLayout center;
    private AmountInputView amountInput;
    private EditTextBoldCursor amountEdit;
    private boolean inputInCurrency;
    private CharSequence currencyExchangeIcon;
    private CharSequence gramAmountIcon;
    /**
     * Becomes true once any text has been entered and stays true. From then on the fee row may
     * show even after the field is cleared.
     */
    private boolean hasEnteredAmount;
    private DecimalFormat gramsPreviewFormat;
    private DecimalFormat gramsTextFormat;
    private WalletRecipientView addressInfoLayout;
    private TextView balanceView;
    private AnimatedTextView usdView;
    private ShapeDrawable usdPillDrawable;
    private MessageDrawable commentBackgroundDrawable;
    private TextView feeView;
    private ButtonWithCounterView sendButton;
    private LinearLayout bottomContainer;
    private int bottomInset;
    private int keyboardInset;
    private int lastBottom;
    private LinkSpanDrawable.LinksTextView insufficientFundsView;
    private TextView commentView;

    private LinearLayout centerBottom;
    private FrameLayout centerBottomContainer;
    private TextView depositFundsView;
    private boolean centerBottomVisible;

    private float feeVisibilityProgress;
    private boolean feeVisible;
    private ValueAnimator feeVisibilityAnimator;

    float introProgress;
    private float introRevealProgress;
    SpringAnimation introAnimator;

    /**
     * -1 means no fee estimate yet, -2 that the estimate failed. updateBalance shows a loading
     * placeholder or an error for them, and send skips the fee deduction.
     */
    private long fee = -1;
    private SpannableString feeViewLoading, feeArrow;
    private int lastBottomContainerColor;
    private boolean loadingRecipient;
    private boolean sendingToUser;
    /**
     * Set when the keyboard should open for the amount field but could not yet.
     * showPendingAmountKeyboard clears it once the keyboard opens.
     */
    private boolean pendingAmountKeyboard;

    public WalletSendEnterAmount(String address) {
        this(UserConfig.selectedAccount, address);
    }

    /**
     * Resolves the typed address to a wallet record. When that record names a user, the user is
     * loaded from the local cache. The button stays loading until the callback clears
     * loadingRecipient. Then the amount state and recipient row are refreshed.
     */
    public WalletSendEnterAmount(int account, String address) {
        setCurrentAccount(account);
        recipientUser = null;
        recipientAddress = address;
        loadFee();

        loadingRecipient = true;
        GramWallet.getInstance(currentAccount).resolveWallet(address, (recipient, error) -> {
            loadingRecipient = false;
            this.recipient = recipient;
            if (recipient != null && recipient.user_id != 0) {
                this.recipientUser = MessagesController.getInstance(currentAccount).getUser(recipient.user_id);
            }
            if (listView != null) listView.adapter.update(true);
            updateAmount();
            updateAddressInfo();
        });
    }

    /**
     * Resolves the user's wallet. An unavailable user closes the screen. Otherwise the address
     * comes from the resolved record. loadFee runs again here, because it returns early while the
     * address is still unknown.
     */
    public WalletSendEnterAmount(TLRPC.User user) {
        this.recipientUser = user;
        this.recipientAddress = null;

        loadingRecipient = true;
        GramWallet.getInstance(currentAccount).resolveWallet(user, true, (recipient, error) -> {
            loadingRecipient = false;
            if (TextUtils.equals(error, "WALLET_USER_UNAVAILABLE")) {
                finishFragment();
                return;
            }
            this.recipient = recipient;
            if (recipient != null)
                this.recipientAddress = recipient.address;
            if (listView != null) listView.adapter.update(true);
            updateAmount();
            loadFee();
            updateAddressInfo();
        });
    }

    private TL_wallet.walletUserAddress recipient;
    public String getAddress() {
        return recipientAddress;
    }
    /**
     * Returns the recipient's key only when one exists and at least one byte is non-zero. Every
     * caller treats null as meaning a comment cannot be encrypted.
     */
    public byte[] getPublicKey() {
        if (recipient == null) return null;
        if (recipient.public_key == null) return null;
        // an all-zero key counts as no key
        for (int i = 0; i < recipient.public_key.length; ++i) {
            if (recipient.public_key[i] != 0) {
                return recipient.public_key;
            }
        }
        return null;
    }

    public WalletSendEnterAmount setAmount(long amount) {
        initAmount = amount;
        return this;
    }

    public WalletSendEnterAmount setComment(String comment, boolean encrypted) {
        this.comment = comment;
        this.comment_encrypted = encrypted;
        return this;
    }

    public WalletSendEnterAmount setAllowOpenChat() {
        openChat = true;
        return this;
    }

    public WalletSendEnterAmount setRecipientDomain(String recipientDomain) {
        this.recipientDomain = recipientDomain;
        if (actionBar != null)
            actionBar.setTitle(createTitle());
        return this;
    }

    private CharSequence createTitle() {
        return getString(R.string.WalletSendMoneyTo);
    }

    @Override
    public CharSequence getTitle() {
        return createTitle();
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }

    @Override
    public View createView(Context context) {
        fragmentView = super.createView(context);
        fragmentView.setFocusableInTouchMode(true);
        // The inherited list view is hidden. This screen builds its own layout in the root
        // FrameLayout instead.
        listView.setVisibility(View.GONE);
        ThemeBind.backgroundColor(fragmentView, Theme.key_windowBackgroundWhite, getResourceProvider());

        ThemeBind.backgroundColor(actionBar, Theme.key_windowBackgroundWhite, getResourceProvider());
        actionBar.setCastShadows(false);

        // Menu ids: 1 is the overflow button, 2 opens the deposit QR, and 3 opens the comment
        // dialog. -1 is the back button.
        ActionBarMenuItem menuItem = actionBar.createMenu().addItem(1, R.drawable.ic_ab_other);
        menuItem.setContentDescription(getString(R.string.AccDescrMoreOptions));
        menuItem.addSubItem(2, R.drawable.msg_addbot, getString(R.string.WalletDepositFunds));
        menuItem.addSubItem(3, R.drawable.menu_comments, getString(R.string.WalletAddComment));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 2) {
                    WalletActivity.openWalletQRAlert(getContext(), currentAccount, getResourceProvider());
                } else if (id == 3) {
                    openAddCommentAlert();
                }
            }
        });

        FrameLayout rootLayout = (FrameLayout) fragmentView;
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);

        rootLayout.addView(addressInfoLayout = new WalletRecipientView(context, resourceProvider,
                () -> presentFragment(ChatActivity.of(recipientUser.id)),
                () -> BulletinFactory.of(this).createSimpleBulletin(R.raw.copy, LocaleController.getString(R.string.WalletAddressCopiedBulletin)).show()
        ), LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                64,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                16, 5, 16, 0
        ));
        updateAddressInfo();

        // Re-fits the centre block after every measure and layout, since its scale depends on its
        // own height and on the positions of the recipient row and bottom bar.
        center = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                updateCenterGeometry();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                updateCenterGeometry();
            }
        };
        center.setOrientation(LinearLayout.VERTICAL);
        center.setClipChildren(false);
        center.setClipToPadding(false);
        rootLayout.addView(center, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER
        ));

        amountInput = new AmountInputView(context, getResourceProvider());

        // When the diamond cannot play its intro, both progress values start at 1, so the screen
        // appears already in its final layout.
        if (!amountInput.getDiamondView().canAnimateIntro()) {
            introProgress = 1f;
            introRevealProgress = 1f;
        }

        center.addView(amountInput, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT,
                64,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                16, 0, 16, 0
        ));
        amountEdit = amountInput.getEditText();
        // rejects edits that exceed the allowed precision or maximum, or that add a second separator
        amountEdit.setFilters(new InputFilter[] { (source, start, end, dest, dstart, dend) -> {
            // Rebuilds the text as it would look after the edit. Returning
            // dest.subSequence(dstart, dend) keeps the replaced part and so rejects the edit. Gram
            // mode allows 9 fraction digits up to Long.MAX_VALUE nanos (9223372036.854775807).
            // Currency mode scales that maximum by the rate and allows only the digits
            // getCurrencyAmountFractionDigits permits.
            String input = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            int fractionDigits = 9;
            BigDecimal maximumAmount = BigDecimal.valueOf(Long.MAX_VALUE, 9);
            if (inputInCurrency) {
                BigDecimal currencyPerGram = getCurrencyPerGram();
                maximumAmount = maximumAmount.multiply(currencyPerGram);
                fractionDigits = getCurrencyAmountFractionDigits(currencyPerGram);
            }
            int separator = Math.max(input.indexOf('.'), input.indexOf(','));
            // Too many digits after the separator. For example, with 9 allowed, "1.1234567891" is
            // rejected.
            if (separator >= 0 && input.length() - separator - 1 > fractionDigits) return dest.subSequence(dstart, dend);
            // Values above the maximum are rejected. parseAmount returns 0 for text it cannot
            // parse, so a lone separator passes this check.
            if (parseAmount(input).compareTo(maximumAmount) > 0) return dest.subSequence(dstart, dend);
            // Pure deletions are accepted as soon as they pass the two checks above. The separator
            // and leading-zero rules below apply only to insertions.
            if (start == end) return null;
            int separators = 0;
            for (int i = 0; i < input.length(); ++i) {
                final char c = input.charAt(i);
                if (c == '.' || c == ',') {
                    if (separators != 0) return dest.subSequence(dstart, dend);
                    separators++;
                }
            }
            // A separator typed at the very start gets a "0" in front of it, so typing "," into an
            // empty field gives "0,".
            if (dstart == 0 && (input.startsWith(".") || input.startsWith(","))) return "0" + source.subSequence(start, end);
            // A second leading zero is refused. After a lone "0", the watcher in AmountInputView
            // appends '.' anyway.
            if (input.startsWith("00")) return dest.subSequence(dstart, dend);
            return null;
        } });
        amountEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key acts like the send button, but only while that button is
        // enabled.
        amountEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (sendButton.isEnabled()) {
                    sendButton.performClick();
                    return true;
                }
            }
            return false;
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAmount();
            }
        });
        // The preset amount is set through setAmountText, so the diamond is not disturbed. The
        // watcher still runs updateAmount.
        if (initAmount > 0) {
            amountInput.setAmountText(BigDecimal.valueOf(initAmount, 9).stripTrailingZeros().toPlainString());
            amountEdit.setSelection(amountEdit.length());
        }

        // Icon spans draw a drawable in place of a placeholder character. The exchange icon is
        // shown at 72% alpha.
        currencyExchangeIcon = new SpannableString("\u21C5");
        ColoredImageSpan icon = new ColoredImageSpan(R.drawable.wallet_currency_exchange);
        icon.setAlpha(.72f);
        ((SpannableString) currencyExchangeIcon).setSpan(
            icon,
            0,
            currencyExchangeIcon.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        gramAmountIcon = new SpannableString("G");
        icon = new ColoredImageSpan(R.drawable.wallet_gram_small);
        // The gram icon keeps its own colours instead of taking the text colour.
        icon.recolorDrawable = false;
        ((SpannableString) gramAmountIcon).setSpan(
            icon,
            0,
            gramAmountIcon.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Pill under the amount showing the same value in the other unit. Tapping it swaps the
        // input mode through switchInputMode.
        usdView = new AnimatedTextView(context, false, true, true, true, true);
        usdView.setAnimationProperties(.35f, 0, 320, 3.5f, CubicBezierInterpolator.EASE_OUT_QUINT);
        usdView.setScaleProperty(.25f);
        usdView.setText(getCurrencyPreviewText(GramWallet.getInstance(currentAccount), 0));
        ThemeBind.textColor(usdView, ThemeBind.blendOver(Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhiteGrayText2), getResourceProvider());
        usdView.setTextSize(AndroidUtilities.dp(14));
        usdView.setTypeface(AndroidUtilities.getTypeface("fonts/gram.ttf"));
        usdView.setGravity(Gravity.CENTER);
        usdView.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        usdView.setAllowCancel(true);
        final int usdPillColor = Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2), .08f);
        usdPillDrawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(14), usdPillColor);
        usdView.setSizeableBackground(usdPillDrawable);
        center.addView(usdView, LayoutHelper.createLinear(
                LayoutHelper.WRAP_CONTENT,
                28,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, 8, 0, 0
        ));
        ScaleStateListAnimator.apply(usdView);
        // The pill always shows the unit that a tap will switch to, so the tap handler just flips
        // the mode.
        usdView.setOnClickListener(v -> switchInputMode());

        centerBottomContainer = new FrameLayout(context);
        center.addView(centerBottomContainer, LayoutHelper.createLinear(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        ));

        centerBottom = new LinearLayout(context);
        centerBottom.setOrientation(LinearLayout.VERTICAL);
        centerBottomContainer.addView(centerBottom, LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        ));

        depositFundsView = new TextView(context);
        depositFundsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ThemeBind.textColor(depositFundsView, Theme.key_featuredStickers_addButton, getResourceProvider());
        ThemeBind.selectorBackground(depositFundsView, Theme.createRadSelectorDrawable(Theme.multAlpha(getThemedColor(Theme.key_featuredStickers_addButton), .10f), Theme.multAlpha(getThemedColor(Theme.key_featuredStickers_addButton), .25f), 14, 14), ThemeBind.multAlpha(Theme.key_featuredStickers_addButton, .10f), ThemeBind.multAlpha(Theme.key_featuredStickers_addButton, .25f), getResourceProvider());
        depositFundsView.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        depositFundsView.setGravity(Gravity.CENTER);
        depositFundsView.setTypeface(AndroidUtilities.bold());
        SpannableStringBuilder depositString = new SpannableStringBuilder(getString(R.string.WalletDepositFunds));
        depositString.append(" >");
        depositString.setSpan(
                new ColoredImageSpan(R.drawable.settings_arrow)
                        .translate(0, AndroidUtilities.dpf2(.66f)),
                depositString.length() - 1, depositString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        depositFundsView.setText(depositString);
        centerBottomContainer.addView(depositFundsView, LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                28,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                0, 8, 0, 0
        ));
        ScaleStateListAnimator.apply(depositFundsView);
        depositFundsView.setOnClickListener(v ->
                WalletActivity.openWalletQRAlert(getContext(), currentAccount, getResourceProvider())
        );

        // The comment and error block starts hidden and shrunk while the deposit link shows.
        // updateCenterBottom cross-fades them once there is an amount or a comment.
        centerBottom.setVisibility(View.INVISIBLE);
        centerBottom.setAlpha(0f);
        centerBottom.setScaleX(.8f);
        centerBottom.setScaleY(.8f);
        depositFundsView.setVisibility(View.VISIBLE);
        depositFundsView.setAlpha(1f);
        depositFundsView.setScaleX(1f);
        depositFundsView.setScaleY(1f);
        centerBottomVisible = false;

        commentView = new TextView(context);
        final MessageDrawable m = new MessageDrawable(MessageDrawable.TYPE_TEXT, true, false);
        m.shadow = false;
        m.paint.setStyle(Paint.Style.STROKE);
        m.paint.setStrokeWidth(Math.max(1, AndroidUtilities.dpf2(.5f)));
        m.paint.setColor(getThemedColor(Theme.key_wallet_out_commentBorder));
        m.overrideColor = getThemedColor(Theme.key_wallet_out_commentBorder);
        commentView.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(7), AndroidUtilities.dp(19), AndroidUtilities.dp(8));
        commentView.setBackground(m);
        commentBackgroundDrawable = m;
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ThemeBind.textColor(commentView, Theme.key_windowBackgroundWhiteGrayText2, getResourceProvider());
        commentView.setTypeface(AndroidUtilities.bold());
        commentView.setEllipsize(TextUtils.TruncateAt.END);
        commentView.setMaxLines(4);
        if (TextUtils.isEmpty(comment)) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setText(comment);
            commentView.setVisibility(View.VISIBLE);
        }
        centerBottom.addView(commentView, LayoutHelper.createLinear(
            LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            32, 12, 32, 0
        ));
        commentView.setOnClickListener(v -> openAddCommentAlert());
        ScaleStateListAnimator.apply(commentView, .02f, 1.2f);

        updateCenterBottom();

        insufficientFundsView = new LinkSpanDrawable.LinksTextView(context, resourceProvider);
        ThemeBind.textColor(insufficientFundsView, Theme.key_text_RedBold, getResourceProvider());
        ThemeBind.linkTextColor(insufficientFundsView, Theme.key_featuredStickers_addButton, getResourceProvider());
        insufficientFundsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        insufficientFundsView.setGravity(Gravity.CENTER);
        insufficientFundsView.setTypeface(AndroidUtilities.bold());
        insufficientFundsView.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        // The error view starts transparent and scaled down. updateAmount decides later whether it
        // shows.
        showError(false, true);
        centerBottom.addView(insufficientFundsView, LayoutHelper.createLinear(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, 10, 0, 0
        ));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);
        bottomContainer.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        // The gradient runs from transparent to the background colour, so content scrolled under
        // the top of the bar fades out. onThemeColorsChanged recolours it.
        bottomContainer.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
            Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhite), 0f),
            getThemedColor(Theme.key_windowBackgroundWhite),
            getThemedColor(Theme.key_windowBackgroundWhite)
        }));

        balanceView = new TextView(context);
        ThemeBind.textColor(balanceView, Theme.key_windowBackgroundWhiteGrayText2, getResourceProvider());
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        balanceView.setGravity(Gravity.CENTER);
        bottomContainer.addView(balanceView, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.FILL_HORIZONTAL,
                16, 0, 16, 0
        ));

        feeArrow = new SpannableString(">");
        ColoredImageSpan feeArrowIcon = new ColoredImageSpan(R.drawable.settings_arrow);
        feeArrowIcon.translate(0, AndroidUtilities.dp(1));
        feeArrow.setSpan(feeArrowIcon, 0, feeArrow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The reported height is scaled by feeVisibilityProgress, so the fee row collapses and
        // expands smoothly inside the bottom bar.
        feeView = new TextView(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(
                        getMeasuredWidth(),
                        Math.round(getMeasuredHeight() * feeVisibilityProgress)
                );
            }
        };
        ThemeBind.textColor(feeView, Theme.key_windowBackgroundWhiteGrayText2, getResourceProvider());
        feeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        feeView.setGravity(Gravity.CENTER);
        feeView.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
        feeView.setVisibility(View.GONE);
        bottomContainer.addView(feeView, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.FILL_HORIZONTAL,
                16, 0, 16, 0
        ));

        feeViewLoading = new SpannableString(getString(R.string.Loading));
        feeViewLoading.setSpan(new LoadingSpan(feeView, AndroidUtilities.dp(80)), 0, feeViewLoading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sendButton = new ButtonWithCounterView(context, getResourceProvider()).setRound();
        sendButton.setText(getString(R.string.WalletSendGrams));
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> {
            send();
        });
        bottomContainer.addView(sendButton, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT,
                48,
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL,
                0, 14, 0, 0
        ));

        rootLayout.addView(bottomContainer, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL
        ));
        // Sets the initial button, balance, fee and preview state before the first layout.
        // updateIntroGeometry then places the views at their intro starting positions.
        updateAmount();
        updateIntroGeometry();

        return fragmentView;
    }

    /**
     * Currency units per gram: wallet.currencies.getCurrencyRate() times the config's tonUsdRate.
     * For example, 3.0 times 0.9 gives 2.7. It returns ZERO when either factor is not positive or
     * not finite, and callers read ZERO as meaning conversion is unavailable.
     */
    private BigDecimal getCurrencyPerGram() {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        wallet.currencies.getCurrencies();
        double usdPerGram = wallet.currencies.getCurrencyRate();
        double currencyPerUsd = MessagesController.getInstance(currentAccount).config.tonUsdRate.get();
        if (usdPerGram <= 0 || currencyPerUsd <= 0 || Double.isNaN(usdPerGram) || Double.isInfinite(usdPerGram) || Double.isNaN(currencyPerUsd) || Double.isInfinite(currencyPerUsd)) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf(usdPerGram).multiply(BigDecimal.valueOf(currencyPerUsd));
    }

    /**
     * Finds the first decimal character in [start, end) that has a digit on both sides, and
     * shrinks the run of digits after it. For example, in "12.34" only "34" is scaled. It stops
     * after the first match.
     */
    private static void setPreviewFractionSpan(SpannableStringBuilder spannable, int start, int end, char decimal) {
        for (int i = start + 1; i + 1 < end; ++i) {
            if (spannable.charAt(i) != decimal || !Character.isDigit(spannable.charAt(i - 1)) || !Character.isDigit(spannable.charAt(i + 1))) continue;
            int fractionEnd = i + 1;
            while (fractionEnd < end && Character.isDigit(spannable.charAt(fractionEnd))) fractionEnd++;
            spannable.setSpan(new RelativeSizeSpan(PREVIEW_FRACTION_SCALE), i + 1, fractionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
    }

    /**
     * Preview text for gram input: a prefix, the amount formatted in the selected currency with
     * its fraction shrunk using that currency's decimal separator, and the exchange icon.
     */
    private CharSequence getCurrencyPreviewText(GramWallet wallet, long amount) {
        SpannableStringBuilder preview = new SpannableStringBuilder("\u2248 ");
        int start = preview.length();
        preview.append(wallet.formatCurrency(amount));
        setPreviewFractionSpan(preview, start, preview.length(), getCurrencyDecimalSeparator());
        preview.append(" ").append(currencyExchangeIcon);
        return preview;
    }

    /**
     * Preview text for currency input: gram icon, amount with its fraction shrunk (the format
     * always uses '.'), a shrunk unit label and the exchange icon.
     */
    private CharSequence getGramsPreview(long gramNanos) {
        SpannableStringBuilder preview = new SpannableStringBuilder();
        preview.append(gramAmountIcon).append(" ");
        int amountStart = preview.length();
        preview.append(getGramsPreviewText(gramNanos));
        setPreviewFractionSpan(preview, amountStart, preview.length(), '.');
        preview.append(" ");
        int currencyStart = preview.length();
        preview.append(LocaleController.getString(R.string.GramCurrency));
        preview.setSpan(new RelativeSizeSpan(PREVIEW_FRACTION_SCALE), currencyStart, preview.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        preview.append(" ").append(currencyExchangeIcon);
        return preview;
    }

    /**
     * Current amount in nanos. In currency mode the amount is divided by the rate to 9 places
     * rounding down, then rounded to 2 places. For example, 10 at a rate of 2.7 gives 3.703703703,
     * then 3.70, then 3700000000. Results above Long.MAX_VALUE are clamped to it.
     */
    private long getGramNanoAmount() {
        if (amountEdit == null) return 0;
        BigDecimal amount = parseAmount(amountEdit.getText().toString());
        if (inputInCurrency) {
            BigDecimal currencyPerGram = getCurrencyPerGram();
            if (currencyPerGram.signum() <= 0) return 0;
            // Because of the 2-place rounding, currency input can only produce whole hundredths of
            // a gram.
            amount = amount.divide(currencyPerGram, 9, RoundingMode.DOWN).setScale(2, RoundingMode.HALF_UP);
        }
        BigInteger nanoAmount = amount.movePointRight(9).toBigInteger();
        // Clamping keeps longValue() from wrapping to a negative number on overflow.
        if (nanoAmount.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return Long.MAX_VALUE;
        return nanoAmount.longValue();
    }

    /**
     * Gram text for the field, rounded to 2 decimals with trailing zeros stripped. For example,
     * 1234567890 nanos gives "1.23".
     */
    private String getGramsInputText(long gramNanos) {
        return BigDecimal.valueOf(gramNanos).movePointLeft(9).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The format object is created lazily and kept. With US symbols and at most 2 decimals,
     * 1234567890000 nanos gives "1,234.57".
     */
    private String getGramsPreviewText(long gramNanos) {
        if (gramsPreviewFormat == null) {
            gramsPreviewFormat = new DecimalFormat("#,##0.##", new DecimalFormatSymbols(Locale.US));
            gramsPreviewFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
        return gramsPreviewFormat.format(BigDecimal.valueOf(gramNanos).movePointLeft(9));
    }

    /**
     * Full-precision gram text for the button label, with up to 9 decimals and grouping. It is
     * empty for zero, so the button falls back to its plain label.
     */
    private String getGramsText() {
        long gramNanos = getGramNanoAmount();
        if (gramsTextFormat == null) {
            gramsTextFormat = new DecimalFormat("#,##0.#########", new DecimalFormatSymbols(Locale.US));
        }
        return gramNanos > 0 ? gramsTextFormat.format(BigDecimal.valueOf(gramNanos, 9)) : "";
    }
    /**
     * Allows only as many decimal places as are still worth at least one nano. For example, a rate
     * of 2.7 makes a nano worth 2.7e-9. The loop counts units 0.1 down to 1e-8, which are all at
     * least that, giving 8. A rate that is not positive allows 9.
     */
    private int getCurrencyAmountFractionDigits(BigDecimal currencyPerGram) {
        if (currencyPerGram.signum() <= 0) return 9;

        final BigDecimal currencyPerNano = currencyPerGram.movePointLeft(9);
        BigDecimal smallestUnit = BigDecimal.ONE.movePointLeft(1);
        int digits = 0;
        while (smallestUnit.compareTo(currencyPerNano) >= 0) {
            digits++;
            smallestUnit = smallestUnit.movePointLeft(1);
        }
        return digits;
    }
    /**
     * Resets the fee to unknown and asks for an estimate by emulating a zero-amount send with the
     * current comment. It returns early while the address is invalid. The emulation runs only when
     * gasless sending is unavailable, the recipient is the own address, there is no user, or a
     * domain is set. Otherwise the fee stays -1.
     */
    private void loadFee() {
        if (!WalletEngine2.isValidAddress(getAddress())) return;
        fee = -1;
        updateBalance();

        GramWallet wallet = GramWallet.getInstance(currentAccount);
        // These are the cases where no fee estimate is requested. updateBalance hides the fee row
        // in at least the gasless case.
        if (!wallet.isGaslessAvailable() || GramWallet.addressEquals(wallet.getAddress(), getAddress()) || recipientUser == null || !TextUtils.isEmpty(recipientDomain)) {
            wallet.emulateSend(getAddress(), 0, comment, comment_encrypted ? getPublicKey() : null, (transaction, error) -> {
                if (transaction != null || error != null) {
                    fee = transaction != null ? transaction.fee : -2;
                    updateBalance();
                }
            });
        }
    }

    /**
     * Dialog that edits the comment and whether it is public. Its positive button validates the
     * size, stores the result and updates the comment bubble. Dismissing the dialog returns focus
     * and the keyboard to the amount field.
     */
    private void openAddCommentAlert() {
        Context context = getContext();
        if (context == null) return;
        // Counts the keyboard as open when its inset exceeds the system inset by more than 20dp.
        // In that case a decor dialog builder is used and showing is delayed 250ms.
        final boolean adjustResize = keyboardInset - bottomInset > AndroidUtilities.dp(20);
        final AlertDialog.Builder builder = adjustResize ? new AlertDialogDecor.Builder(context, getResourceProvider()) : new AlertDialog.Builder(context, getResourceProvider());
        builder.setTitle(LocaleController.getString(R.string.WalletAddComment));
        final EditTextBoldCursor commentEdit = new EditTextBoldCursor(context) {

            // Remaining budget out of 960 UTF-8 bytes. The counter appears at 100 or fewer and
            // turns red at 0 or fewer. For example, 900 bytes typed shows 60.
            private int remaining = 960;

            private final AnimatedColor limitColor = new AnimatedColor(this);
            private final AnimatedTextView.AnimatedTextDrawable limit = new AnimatedTextView.AnimatedTextDrawable(false, true, true);

            {
                limit.setAnimationProperties(0.2f, 0, 160, CubicBezierInterpolator.EASE_OUT_QUINT);
                limit.setTextSize(AndroidUtilities.dp(15.33f));
                limit.setGravity(Gravity.RIGHT);
                limit.setCallback(this);
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
                // The super constructor can call onTextChanged before the field initializers run,
                // when limit is still null.
                if (limit == null) return;
                // Counts bytes, not characters. A character that takes several bytes in UTF-8 uses
                // up several units of the budget.
                remaining = 960 - text.toString().getBytes(StandardCharsets.UTF_8).length;
                limit.cancelAnimation();
                limit.setText(remaining <= 100 ? Integer.toString(remaining) : "", isAttachedToWindow());
                invalidate();
            }

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                limit.setTextColor(limitColor.set(Theme.getColor(remaining <= 0 ? Theme.key_text_RedRegular : Theme.key_dialogSearchHint, WalletSendEnterAmount.this.getResourceProvider())));
                // The counter is placed in the 48dp right padding set below. It is aligned to the
                // bottom and is at most 44dp tall, and it follows the scroll so it stays fixed
                // while the text scrolls.
                limit.setBounds(
                    getScrollX() + getWidth() - getPaddingRight() + AndroidUtilities.dp(48) - AndroidUtilities.dp(48),
                    getScrollY() + getHeight() - Math.min(AndroidUtilities.dp(44), getHeight()),
                    getScrollX() + getWidth() - getPaddingRight() + AndroidUtilities.dp(48),
                    getScrollY() + getHeight()
                );
                limit.draw(canvas);
            }

            @Override
            public boolean verifyDrawable(@NonNull Drawable who) {
                return who == limit || super.verifyDrawable(who);
            }
        };
        commentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        ThemeBind.textColor(commentEdit, Theme.key_dialogTextBlack, getResourceProvider());
        ThemeBind.hintTextColor(commentEdit, Theme.key_dialogTextHint, getResourceProvider());
        commentEdit.setHint(getString(R.string.WalletCommentOptionalMessage));
        commentEdit.setText(comment);
        commentEdit.setSelection(commentEdit.length());
        commentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        commentEdit.setMaxLines(5);
        commentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ThemeBind.lineColors(commentEdit, Theme.key_windowBackgroundWhiteInputField, Theme.key_windowBackgroundWhiteInputFieldActivated, Theme.key_text_RedRegular, getResourceProvider());
        commentEdit.setBackground(null);
        commentEdit.setPadding(0, AndroidUtilities.dp(10), AndroidUtilities.dp(48), AndroidUtilities.dp(10));

        final CheckBoxCell makeCommentVisible = new CheckBoxCell(context, 1, getResourceProvider());
        Drawable selector = Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourceProvider), 7, AndroidUtilities.dp(12));
        ThemeBind.selectorBackground(makeCommentVisible, selector, null, ThemeBind.of(Theme.key_listSelector), resourceProvider);
        // The box starts checked, meaning public, when the comment was not encrypted or when the
        // recipient has no key.
        makeCommentVisible.setText(getString(R.string.WalletMakeCommentPublic), "", !comment_encrypted || getPublicKey() == null, false);
        makeCommentVisible.setMultiline(true);
        FrameLayout.LayoutParams visLp = (FrameLayout.LayoutParams) makeCommentVisible.getCheckBoxView().getLayoutParams();
        visLp.topMargin = 0;
        visLp.gravity = (!LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        makeCommentVisible.getCheckBoxView().setLayoutParams(visLp);
        makeCommentVisible.setPadding(
                LocaleController.isRTL ? dp(4) : 0, dp(12),
                LocaleController.isRTL ? 0 : dp(4), dp(12));
        // Without a key, the comment can only be public, so the box cannot be changed.
        makeCommentVisible.setEnabled(getPublicKey() != null);
        makeCommentVisible.setOnClickListener(v -> {
            makeCommentVisible.setChecked(!makeCommentVisible.isChecked(), true);
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(commentEdit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 4, 24, 4));
        linearLayout.addView(makeCommentVisible, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 8, 0, 8, 0));
        builder.setCustomViewOffset(6);
        builder.setView(linearLayout);
        builder.setWidth(AndroidUtilities.dp(292));

        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), (di, w) -> di.dismiss());
        // Over 960 bytes, the input shakes and the dialog stays open, because
        // setDismissDialogByButtons(false) is set below. Otherwise the comment is trimmed, and
        // empty becomes null, which removes it.
        builder.setPositiveButton(LocaleController.getString(R.string.Add), (di, w) -> {
            // Uses the same byte measure as the counter, so exactly 960 bytes is still accepted.
            if (commentEdit.getText().toString().getBytes(StandardCharsets.UTF_8).length > 960) {
                AndroidUtilities.shakeViewSpring(commentEdit, shakeDp = -shakeDp);
                return;
            }
            // Trimming happens after the size check. A comment just over the limit because of
            // trailing spaces is still rejected.
            String commentString = commentEdit.getText().toString().trim();
            comment = TextUtils.isEmpty(commentString) ? null : commentString;
            comment_encrypted = !makeCommentVisible.isChecked();
            if (TextUtils.isEmpty(comment)) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setText(comment);
                commentView.setVisibility(View.VISIBLE);
            }
            updateCenterBottom();
            di.dismiss();
            // The fee estimate is requested again, because loadFee's emulation includes the
            // comment.
            loadFee();
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> {
            commentEdit.requestFocus();
            AndroidUtilities.showKeyboard(commentEdit);
        });
        dialog.setOnDismissListener(d -> {
            if (amountEdit != null) {
                amountEdit.requestFocus();
                AndroidUtilities.showKeyboard(amountEdit);
            }
        });
        if (adjustResize) dialog.showDelayed(250);
        else dialog.show();
        // Buttons no longer dismiss the dialog on their own, so the positive handler decides. The
        // cancel handler dismisses explicitly.
        dialog.setDismissDialogByButtons(false);

        final View b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // When an existing comment is edited, the positive button reads Remove once the text is
        // cleared and Add again once text returns. The watcher reacts only when the text goes from
        // empty to non-empty or back.
        if (b instanceof TextView && !TextUtils.isEmpty(comment)) {
            final TextView positiveButtonText = (TextView) b;
            commentEdit.addTextChangedListener(new TextWatcher() {
                private boolean wasEmpty = TextUtils.isEmpty(commentEdit.getText());
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    boolean makeEmpty = TextUtils.isEmpty(s);
                    if (makeEmpty != wasEmpty) {
                        wasEmpty = makeEmpty;
                        positiveButtonText.setText(getString(makeEmpty ? R.string.Remove : R.string.Add));
                    }
                }
            });
        }
    }

    /**
     * The sign flips on every shake, so consecutive shakes start in opposite directions.
     */
    private int shakeDp = 6;

    private void updateAddressInfo() {
        if (addressInfoLayout != null) {
            addressInfoLayout.setRecipient(recipientUser, getAddress());
        }
    }

    /**
     * Fits the centre block into the space between the recipient row's scaled content bottom and
     * the top of the bottom bar. It scales the block down to fit inside a margin of up to 12dp on
     * each side, never scales it up, and centres it vertically.
     */
    final void updateCenterGeometry() {
        if (center == null || bottomContainer == null || center.getHeight() <= 0 || bottomContainer.getHeight() <= 0) {
            return;
        }
        final float top = fragmentView.getPaddingTop();
        float usableTop = top;
        if (addressInfoLayout.getVisibility() == View.VISIBLE) {
            // The recipient row may be scaled, so its visual bottom is its pivot plus the scaled
            // distance to its content bottom.
            usableTop = Math.max(usableTop, addressInfoLayout.getY() + addressInfoLayout.getPivotY() + (addressInfoLayout.getContentBottom() - addressInfoLayout.getPivotY()) * addressInfoLayout.getScaleY());
        }
        final float bottom = Math.max(
            0,
            Math.min(fragmentView.getHeight() - fragmentView.getPaddingBottom(), bottomContainer.getY()) - usableTop
        );
        float margin = Math.min(AndroidUtilities.dp(12), bottom / 4f);
        // For example, 600px of space, a 36px margin and a block height of 700px give a scale of
        // 528/700, about 0.75. A block 400px tall keeps scale 1.
        float scale = Math.min(1f, Math.max(0, bottom - margin * 2) / (float) center.getHeight());
        center.setPivotX(center.getWidth() / 2f);
        center.setPivotY(center.getHeight() / 2f);
        center.setScaleX(scale);
        center.setScaleY(scale);
        // Moves the block so its centre lands in the middle of the usable space, whatever its
        // layout position.
        center.setTranslationY(usableTop + bottom / 2f - center.getTop() - center.getHeight() / 2f);
    }

    /**
     * Places the views for the current intro progress. The amount field moves from the centre of
     * the block to its slot. The preview pill, the centre bottom block and the bottom bar fade in
     * and rise 16dp or 24dp into place.
     */
    final void updateIntroGeometry() {
        float inv = 1f - introProgress;
        // The reveal only ever increases. When the underdamped spring swings past 1 and back,
        // content that has already faded in does not fade out again.
        introRevealProgress = Math.max(introRevealProgress, Math.max(0, Math.min(1, introProgress)));
        float reveal = 1f - introRevealProgress;
        amountInput.setIntroProgress(introProgress, introRevealProgress, introAnimator == null && introProgress == 1f);

        // At progress 0 the amount field is moved to the vertical centre of the block, and it
        // moves to its layout slot as progress reaches 1.
        float targetY = (center.getHeight() / 2f - amountInput.getTop() - amountInput.getHeight() / 2f) * inv;
        amountInput.setTranslationY(targetY);

        usdView.setAlpha(introRevealProgress);
        usdView.setTranslationY(AndroidUtilities.dp(16) * reveal);
        centerBottomContainer.setAlpha(introRevealProgress);
        centerBottomContainer.setTranslationY(AndroidUtilities.dp(16) * reveal);
        bottomContainer.setAlpha(introRevealProgress);
        for (int i = 0; i < bottomContainer.getChildCount(); ++i) {
            bottomContainer.getChildAt(i).setTranslationY(AndroidUtilities.dp(24) * reveal);
        }
    }

    /**
     * Accepts either separator by mapping ',' to '.'. Empty text, unparsable text (such as a lone
     * ".") and negative values all become zero.
     */
    private BigDecimal parseAmount(String raw) {
        if (TextUtils.isEmpty(raw)) return BigDecimal.ZERO;
        try {
            BigDecimal amount = new BigDecimal(raw.replace(',', '.'));
            return amount.signum() < 0 ? BigDecimal.ZERO : amount;
        } catch (NumberFormatException ignored) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Converts nanos into currency text for the input field. It rounds to the currency's display
     * digits. If that hides a non-zero value, it keeps up to 20 places, then cuts back to the
     * digits the input filter allows and caps at the maximum. For example, 1000000 nanos at a rate
     * of 2.7 gives "0.0027".
     */
    private String formatCurrencyInput(long gramNanos, BigDecimal currencyPerGram) {
        BigDecimal exact = BigDecimal.valueOf(gramNanos).multiply(currencyPerGram).movePointLeft(9);
        int fractionDigits = getCurrencyFractionDigits();
        fractionDigits = Math.max(0, Math.min(fractionDigits, 20));
        BigDecimal currency = exact.setScale(fractionDigits, RoundingMode.HALF_UP);
        // keep more digits when rounding would hide a non-zero amount
        if (currency.signum() == 0 && exact.signum() != 0) {
            // Keeps at least the display digits and at most 20, so a tiny amount is still shown
            // with enough places to be visible.
            currency = exact.setScale(Math.min(20, Math.max(fractionDigits, exact.scale())), RoundingMode.HALF_UP);
        }
        fractionDigits = getCurrencyAmountFractionDigits(currencyPerGram);
        // Cutting back to the input precision, rounding down, keeps the text acceptable to the
        // InputFilter when setAmountText inserts it.
        if (currency.scale() > fractionDigits) currency = currency.setScale(fractionDigits, RoundingMode.DOWN);
        BigDecimal maximumCurrency = BigDecimal.valueOf(Long.MAX_VALUE, 9).multiply(currencyPerGram);
        // When the value exceeds the maximum, the maximum is first cut back to the same scale. The
        // returned string then has no more digits than the filter allows.
        if (currency.compareTo(maximumCurrency) > 0) maximumCurrency = maximumCurrency.setScale(currency.scale(), RoundingMode.DOWN);
        return currency.compareTo(maximumCurrency) > 0 ? maximumCurrency.stripTrailingZeros().toPlainString() : currency.stripTrailingZeros().toPlainString();
    }

    /**
     * First character of the selected rate's decimal separator, or '.' when there is no rate or no
     * separator.
     */
    private char getCurrencyDecimalSeparator() {
        TL_wallet.currencyRate currencyRate = getSelectedCurrencyRate();
        return currencyRate != null && !TextUtils.isEmpty(currencyRate.decimalSeparator) ? currencyRate.decimalSeparator.charAt(0) : '.';
    }
    /**
     * The selected rate's exponent gives the display digits. Without a rate, USD uses 2 and every
     * other currency uses 0.
     */
    private int getCurrencyFractionDigits() {
        TL_wallet.currencyRate currencyRate = getSelectedCurrencyRate();
        if (currencyRate != null) return currencyRate.exp;

        GramWallet wallet = GramWallet.getInstance(currentAccount);
        return TextUtils.equals(wallet.currencies.getCurrency(), "USD") ? 2 : 0;
    }
    /**
     * Looks up the rate entry whose code matches the selected currency. It returns null when rates
     * are not loaded or none match.
     */
    private TL_wallet.currencyRate getSelectedCurrencyRate() {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        final TL_wallet.currencyRates currencies = wallet.currencies.getCurrencies();
        if (currencies == null) return null;
        for (TL_wallet.currencyRate currency : currencies.rates) {
            if (currency != null && TextUtils.equals(currency.currency, wallet.currencies.getCurrency())) return currency;
        }
        return null;
    }

    /**
     * Swaps between gram and currency input while keeping the value. It refuses to enter currency
     * mode without a rate, but leaving currency mode is always allowed. A zero amount leaves the
     * field empty.
     */
    private void switchInputMode() {
        BigDecimal currencyPerGram = getCurrencyPerGram();
        if (!inputInCurrency && currencyPerGram.signum() <= 0) {
            return;
        }
        // Read before the flag flips, because getGramNanoAmount parses the text according to the
        // current mode.
        long gramAmount = getGramNanoAmount();
        inputInCurrency = !inputInCurrency;
        // The prefix, label and separators are switched before the new text is set, so the rebuilt
        // spans use the new mode's separators.
        updateInputModeViews();
        String raw = gramAmount <= 0 ? "" :
                inputInCurrency ? formatCurrencyInput(gramAmount, currencyPerGram) :
                getGramsInputText(gramAmount);
        amountInput.setAmountText(raw);
        amountEdit.setSelection(raw.length());
    }

    private void updateInputModeViews() {
        amountInput.setCurrency(GramWallet.getInstance(currentAccount), inputInCurrency);
    }

    /**
     * Runs after every text change and wallet update. It enforces the minimum, sets the error and
     * the send button, and refreshes the balance, fee, mode views and preview. It returns early
     * until the views exist.
     */
    private void updateAmount() {
        updateCenterBottom();
        if (amountEdit == null || sendButton == null) return;
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        long balance = wallet.getBalance();
        long walletTransferMinNanos = MessagesController.getInstance(currentAccount).config.walletTransferMinNanos.get();

        long amount = getGramNanoAmount();
        // A positive amount below the minimum is replaced by the minimum and the field shakes.
        // Setting the text runs this method again with the corrected value, so this pass stops
        // here.
        if (amount > 0 && amount < walletTransferMinNanos) {
            String minimum = inputInCurrency ? formatCurrencyInput(walletTransferMinNanos, getCurrencyPerGram()) : getGramsInputText(walletTransferMinNanos);
            amountInput.setAmountText(minimum);
            amountEdit.setSelection(minimum.length());
            AndroidUtilities.shakeViewSpring(amountEdit, shakeDp = -shakeDp);
            return;
        }
        // Sending needs a valid address, a resolved recipient and an amount from 1 nano up to the
        // full balance.
        boolean hasEnough = WalletEngine2.isValidAddress(getAddress()) && !loadingRecipient && amount > 0 && amount <= balance;
        // The insufficient-funds error shows only when the field has text. An empty field never
        // shows it.
        boolean insufficient = !TextUtils.isEmpty(amountEdit.getText()) && amount > balance;
        showError(insufficient, true);
        String grams = getGramsText();
        // sendingToUser keeps the spinner running while a direct send is in progress, even when a
        // wallet update calls this method.
        sendButton.setLoading(loadingRecipient || sendingToUser);
        sendButton.setText(TextUtils.isEmpty(grams) ? LocaleController.getString(R.string.WalletSendGrams) : LocaleController.formatSpannable(R.string.WalletSendAmount, GramWallet.formatGramsWithUnit(grams)), true);
        sendButton.setEnabled(hasEnough);
        updateBalance();
        updateInputModeViews();
        if (inputInCurrency) usdView.setText(getGramsPreview(amount));
        else usdView.setText(getCurrencyPreviewText(wallet, amount));
    }

    /**
     * Addresses longer than 12 characters keep their first and last 6 around an ellipsis. null
     * becomes "", and shorter addresses are returned unchanged.
     */
    private String shortenAddress(String address) {
        if (TextUtils.isEmpty(address) || address.length() <= 12) return address == null ? "" : address;
        return address.substring(0, 6) + "…" + address.substring(address.length() - 6);
    }

    /**
     * Starts a transfer. It checks the minimum and the balance again, deducts the fee when needed,
     * then either sends straight to a user or builds a transaction and shows the confirmation
     * sheet. Nothing happens while the button is disabled or already loading.
     */
    private void send() {
        if (!sendButton.isEnabled() || sendButton.isLoading()) return;

        final GramWallet wallet = GramWallet.getInstance(currentAccount);

        long amount = getGramNanoAmount();
        long balance = wallet.getBalance();
        // All sending paths are inside this block, so an unresolved recipient, an invalid address
        // or a zero amount does nothing.
        if (!loadingRecipient && WalletEngine2.isValidAddress(getAddress()) && amount > 0) {
            long walletTransferMinNanos = MessagesController.getInstance(currentAccount).config.walletTransferMinNanos.get();
            if (amount < walletTransferMinNanos) {
                String minimum = inputInCurrency ? formatCurrencyInput(walletTransferMinNanos, getCurrencyPerGram()) : getGramsInputText(walletTransferMinNanos);
                amountInput.setAmountText(minimum);
                amountEdit.setSelection(minimum.length());
                AndroidUtilities.shakeViewSpring(amountEdit, shakeDp = -shakeDp);
                return;
            }
            if (amount > balance) {
                BotWebViewVibrationEffect.APP_ERROR.vibrate();
                AndroidUtilities.shakeViewSpring(insufficientFundsView, shakeDp = -shakeDp);
                return;
            }
            // take the fee out of the amount when the balance can't cover both
            if (fee >= 0 && amount + fee > balance) {
                // For example, a balance of 10, an amount of 10 and a fee of 0.01 send 9.99. With
                // an unknown fee (-1), nothing is deducted.
                amount -= fee;
            }

            hideAmountKeyboard();
            sendButton.setLoading(true);
            this.queuedTransaction = null;

            // A user without a domain is sent to directly, with no confirmation sheet. The second
            // callback stores the queued transaction for the closing animation.
            if (recipientUser != null && TextUtils.isEmpty(recipientDomain)) {
                sendingToUser = true;
                wallet.send(recipientUser, recipientAddress, amount, comment, comment_encrypted ? getPublicKey() : null, null, error -> {
                    // A failed passcode just stops loading without showing an error. Other errors
                    // also stop loading and show a bulletin.
                    if ("PASSCODE_FAILED".equalsIgnoreCase(error)) {
                        sendingToUser = false;
                        sendButton.setLoading(false);
                        return;
                    }
                    if (error != null) {
                        sendingToUser = false;
                        sendButton.setLoading(false);
                        BulletinFactory.of(this).showForError(error);
                        return;
                    }
                    if (openChat) returnToChat(); else returnToWallet();
                }, sentTransaction -> {
                    // Set before navigation finishes, so onCustomTransitionAnimation can find it
                    // when this fragment closes.
                    this.queuedTransaction = sentTransaction;
                });
                return;
            }

            // The comment, key and encryption flag are copied before the asynchronous calls, so
            // the preview shows the values from the moment of sending.
            String c = comment;
            byte[] k = comment_encrypted ? getPublicKey() : null;
            boolean cE = k != null;
            // Gasless path. The confirmation sheet gets a locally built transaction. Its confirm
            // callback sends with the comment as edited in the sheet, and its edit callback copies
            // any comment change back to this screen.
            if (wallet.isGaslessAvailable()) {
                TL_wallet.walletTransaction gaslessTransaction = new TL_wallet.walletTransaction();
                gaslessTransaction.peer = GramWallet.createRecipientPeer(recipientUser, recipientAddress, recipientDomain);
                gaslessTransaction.comment = c;
                gaslessTransaction.comment_encrypted = cE;
                gaslessTransaction.date = getConnectionsManager().getCurrentTime();
                // The fee is -1 when unknown, so it is clamped to 0 for display.
                gaslessTransaction.fee = Math.max(0, fee);
                gaslessTransaction.gasless = true;
                gaslessTransaction.amount = amount;
                final long finalAmount = amount;
                AndroidUtilities.hideKeyboard(amountEdit);
                WalletActivity.openTransactionSheet(getContext(), getCurrentAccount(), gaslessTransaction, (callbackString, callbackEncrypt, whenPaid) -> {
                    wallet.send(recipientUser, recipientAddress, finalAmount, callbackString, callbackEncrypt ? getPublicKey() : null, recipientDomain, err -> {
                        if ("PASSCODE_FAILED".equalsIgnoreCase(err)) {
                            return;
                        }
                        whenPaid.run(err);
                        if (err == null) {
                            // Return is delayed 220ms after success so the sheet's paid state can
                            // show first.
                            fragmentView.postDelayed(this::returnToWallet, 220);
                        }
                    }, tx -> {
                        this.queuedTransaction = tx;
                    });
                }, (_comment, _encrypt) -> {
                    comment = _comment;
                    comment_encrypted = _encrypt;
                    commentView.setText(comment);
                    commentView.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
                    updateCenterBottom();
                }, getPublicKey(), null, getResourceProvider());
                // The button stops loading after one second, whatever the sheet does.
                AndroidUtilities.runOnUIThread(() -> {
                    sendButton.setLoading(false);
                }, 1000);
                return;
            }

            final long finalAmount = amount;
            // Non-gasless path. The send is emulated with the real amount to get a transaction for
            // the sheet. An emulation error stops loading and shows a bulletin.
            wallet.emulateSend(recipientAddress, finalAmount, c, k, (transaction, error1) -> {
                if (error1 != null) {
                    sendButton.setLoading(false);
                    BulletinFactory.of(this).showForError(error1);
                    return;
                }
                // The emulated transaction is completed with the display fields the sheet needs.
                transaction.peer = GramWallet.createRecipientPeer(recipientUser, recipientAddress, recipientDomain);
                transaction.comment = c;
                transaction.comment_encrypted = cE;
                transaction.date = getConnectionsManager().getCurrentTime();
                AndroidUtilities.hideKeyboard(amountEdit);
                WalletActivity.openTransactionSheet(getContext(), getCurrentAccount(), transaction, (callbackString, callbackEncrypt, whenPaid) -> {
                    wallet.send(recipientUser, recipientAddress, finalAmount, callbackString, callbackEncrypt ? getPublicKey() : null, recipientDomain, err -> {
                        if ("PASSCODE_FAILED".equalsIgnoreCase(err)) {
                            return;
                        }
                        whenPaid.run(err);
                        if (err == null) {
                            fragmentView.postDelayed(this::returnToWallet, 220);
                        }
                    }, tx -> {
                        this.queuedTransaction = tx;
                    });
                }, (_comment, _encrypt) -> {
                    comment = _comment;
                    comment_encrypted = _encrypt;
                    commentView.setText(comment);
                    commentView.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
                    updateCenterBottom();
                }, getPublicKey(), null, getResourceProvider());
                AndroidUtilities.runOnUIThread(() -> {
                    sendButton.setLoading(false);
                }, 1000);
            });
        }
    }

    /**
     * Closes this screen into the recipient's chat. Returning does nothing unless this fragment is
     * on top. It looks below for a normal-mode chat with the same user and account, and drops the
     * fragments in between. Otherwise it closes the profile and inserts a new chat below this
     * screen.
     */
    private void returnToChat() {
        INavigationLayout layout = getParentLayout();
        if (layout == null) {
            finishFragment();
            return;
        }
        final long dialogId = recipientUser.id;
        ArrayList<BaseFragment> stack = new ArrayList<>(layout.getFragmentStack());
        // Returning is skipped while another fragment is on top. The close animation needs this
        // fragment to be the top one leaving.
        if (stack.isEmpty() || stack.get(stack.size() - 1) != this) return;

        for (int i = stack.size() - 2; i >= 0; --i) {
            BaseFragment fragment = stack.get(i);
            // Chat mode 0 excludes special chat modes, so the flight lands in the regular
            // conversation.
            if (fragment instanceof ChatActivity && fragment.getCurrentAccount() == currentAccount && ((ChatActivity) fragment).getDialogId() == dialogId && ((ChatActivity) fragment).getChatMode() == 0) {
                chatSendDestination = (ChatActivity) fragment;
                for (int removeIndex = stack.size() - 2; removeIndex > i; --removeIndex) {
                    layout.removeFragmentFromStack(stack.get(removeIndex));
                }
                break;
            }
        }
        // With no existing chat found, a new one is inserted just below this fragment. If
        // insertion fails, the screen simply closes with no chat destination.
        if (chatSendDestination == null) {
            getNotificationCenter().postNotificationName(NotificationCenter.closeProfileActivity, dialogId, false);
            ChatActivity chat = ChatActivity.of(dialogId);
            chat.setCurrentAccount(currentAccount);
            // Insertion at size-1 puts the chat directly under this fragment.
            if (!layout.addFragmentToStack(chat, layout.getFragmentStack().size() - 1)) {
                finishFragment();
                return;
            }
            chatSendDestination = chat;
        }
        finishFragment();
    }

    /**
     * Closes this screen into the wallet. It removes any sender-selection screens first, then
     * reuses a wallet screen directly below for the same account, or inserts a new one below.
     * sendDestination is set only when a wallet screen is actually in place.
     */
    private void returnToWallet() {
        INavigationLayout layout = getParentLayout();
        if (layout == null) {
            finishFragment();
            return;
        }
        List<BaseFragment> stack = new ArrayList<>(layout.getFragmentStack());
        if (stack.isEmpty() || stack.get(stack.size() - 1) != this) return;

        // Iterates over a copy, so removing fragments from the real stack during the loop is
        // allowed.
        for (BaseFragment fragment : stack) {
            if (fragment instanceof WalletSendSelectSender) {
                layout.removeFragmentFromStack(fragment);
            }
        }
        stack = layout.getFragmentStack();
        // The stack is read again after removal, so the fragment below this one can now be a
        // wallet screen.
        if (stack.size() >= 2 && stack.get(stack.size() - 2) instanceof WalletActivity && stack.get(stack.size() - 2).getCurrentAccount() == currentAccount) {
            sendDestination = (WalletActivity) stack.get(stack.size() - 2);
        } else {
            WalletActivity wallet = new WalletActivity();
            wallet.setCurrentAccount(currentAccount);
            if (layout.addFragmentToStack(wallet, stack.size() - 1)) {
                sendDestination = wallet;
            }
        }
        finishFragment();
    }

    /**
     * Drives the fee row's collapse. Height (through its onMeasure), alpha and top margin all
     * scale with value, and the row is GONE at 0.
     */
    private void setFeeVisibilityProgress(float value) {
        feeVisibilityProgress = value;
        feeView.setAlpha(value);
        feeView.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout.LayoutParams) feeView.getLayoutParams()).topMargin = Math.round(AndroidUtilities.dp(4) * value);
        feeView.requestLayout();
    }

    /**
     * Animates the fee row between shown and hidden over 320ms. Calls that do not change the state
     * are ignored, and a detached view jumps straight to the target.
     */
    private void updateFeeVisibility(boolean visible) {
        if (feeVisible == visible) return;
        feeVisible = visible;
        if (feeVisibilityAnimator != null) {
            feeVisibilityAnimator.cancel();
            feeVisibilityAnimator = null;
        }
        final float target = visible ? 1f : 0f;
        // A detached view cannot animate, so it gets its final state directly.
        if (!feeView.isAttachedToWindow()) {
            setFeeVisibilityProgress(target);
            return;
        }
        feeVisibilityAnimator = ValueAnimator.ofFloat(feeVisibilityProgress, target);
        feeVisibilityAnimator.setDuration(320);
        feeVisibilityAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        feeVisibilityAnimator.addUpdateListener(animation -> setFeeVisibilityProgress((float) animation.getAnimatedValue()));
        feeVisibilityAnimator.start();
    }

    /**
     * Writes the balance text and decides whether to show the fee row. The row shows an estimate,
     * or a loading placeholder while fee is -1.
     */
    private void updateBalance() {
        if (balanceView == null) return;
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        balanceView.setText(LocaleController.formatSpannable(R.string.WalletBalanceAmount,
                GramWallet.formatGramsBalanceWithUnit(wallet.getBalance(), false)));

        // Sticky: once text was entered, the flag stays true for this screen's lifetime.
        hasEnteredAmount = hasEnteredAmount || amountEdit != null && !TextUtils.isEmpty(amountEdit.getText());
        // The fee row appears only when gasless sending is unavailable or the recipient is the own
        // address, and only after an amount has been typed.
        boolean showFee = (!wallet.isGaslessAvailable() || GramWallet.addressEquals(wallet.getAddress(), getAddress())) && hasEnteredAmount;
        if (showFee) {
            if (fee >= 0) {
                feeView.setText(LocaleController.formatSpannable(R.string.WalletNetworkFeeAmount, GramWallet.formatGramsWithUnit(fee)));
            } else if (fee == -2) {
                feeView.setText(LocaleController.getString(R.string.ErrorOccurred));
            } else {
                feeView.setText(LocaleController.formatSpannable(R.string.WalletNetworkFeeAmount, feeViewLoading));
            }
        }
        updateFeeVisibility(showFee);
    }

    /**
     * Keeps the bottom bar above the keyboard. The padding covers the system inset, and the bar is
     * moved up by the keyboard height alone. A new 320ms slide starts only when that height
     * changes.
     */
    private void updateBottomLayout() {
        if (bottomContainer == null) return;
        // The ime inset includes the system bar area, so the system inset is subtracted. The
        // result is clamped at 0 while the keyboard is hidden.
        final int keyboardHeight = Math.max(0, keyboardInset - bottomInset);
        bottomContainer.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(12) + bottomInset);
        // lastBottom stores the last target, so repeated inset calls do not restart the animation.
        if (lastBottom != keyboardHeight) {
            bottomContainer.animate().cancel();
            bottomContainer.animate().translationY(-keyboardHeight).setDuration(320).setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT).start();
            lastBottom = keyboardHeight;
        }
    }

    /**
     * Recolours the pill and the comment bubble, which were built from fixed colours rather than
     * theme bindings, and redraws their views.
     */
    private void applyThemeColorsHook() {
        try {
            if (usdPillDrawable != null) {
                usdPillDrawable.getPaint().setColor(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2), 0.08f));
                usdPillDrawable.invalidateSelf();
                if (usdView != null) {
                    usdView.invalidate();
                }
            }
            if (commentBackgroundDrawable != null) {
                final int color = getThemedColor(Theme.key_wallet_out_commentBorder);
                commentBackgroundDrawable.paint.setColor(color);
                commentBackgroundDrawable.overrideColor = color;
                commentBackgroundDrawable.invalidateSelf();
                if (commentView != null) {
                    commentView.invalidate();
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public WindowInsetsCompat onInsetsInternal(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // The raw keyboard inset, read later by updateBottomLayout and openAddCommentAlert.
        keyboardInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        return super.onInsetsInternal(v, insets);
    }

    @Override
    public void onInsets(int left, int top, int right, int bottom) {
        // System bottom inset. The bottom bar is laid out again each time it changes.
        bottomInset = bottom;
        updateBottomLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The estimate is refreshed each time the screen resumes.
        loadFee();
        if (amountEdit != null) {
            amountEdit.getViewTreeObserver().addOnWindowFocusChangeListener(amountWindowFocusListener);
        }
    }

    /**
     * Opens the keyboard for the amount field only when it is attached and its window has focus.
     * The pending flag is cleared only once showKeyboard reports success, so later posts can try
     * again.
     */
    private void showPendingAmountKeyboard() {
        if (!pendingAmountKeyboard || amountEdit == null || !amountEdit.isAttachedToWindow() || !amountEdit.hasWindowFocus()) return;
        amountEdit.requestFocus();
        if (AndroidUtilities.showKeyboard(amountEdit)) {
            pendingAmountKeyboard = false;
        }
    }

    /**
     * Cancels any pending keyboard request, moves focus to the root view and hides the keyboard.
     */
    private void hideAmountKeyboard() {
        pendingAmountKeyboard = false;
        if (amountEdit == null) return;
        amountEdit.removeCallbacks(showAmountKeyboard);
        fragmentView.requestFocus();
        AndroidUtilities.hideKeyboard(amountEdit);
    }

    /**
     * A single Runnable instance, so removeCallbacks can cancel a post made earlier.
     */
    private final Runnable showAmountKeyboard = this::showPendingAmountKeyboard;
    /**
     * When the window regains focus, a pending keyboard request is retried on the next frame.
     */
    final ViewTreeObserver.OnWindowFocusChangeListener amountWindowFocusListener = hasWindowFocus -> {
        if (hasWindowFocus) {
            if (pendingAmountKeyboard && amountEdit != null) {
                amountEdit.removeCallbacks(showAmountKeyboard);
                amountEdit.post(showAmountKeyboard);
            }
        }
    };

    @Override
    public boolean onFragmentCreate() {
        // Wallet updates refresh the balance and amount state. The observer is removed in
        // onFragmentDestroy.
        getNotificationCenter().addWeakObserver(this, NotificationCenter.walletUpdate);
        return super.onFragmentCreate();
    }

    /**
     * Stops the intro, the send transitions, the fee animation and the pending keyboard posts
     * before the fragment is torn down.
     */
    @Override
    public void onFragmentDestroy() {
        pendingAmountKeyboard = false;
        finishIntroAnimation();
        if (chatSendTransition != null) {
            chatSendTransition.cancel();
            chatSendTransition = null;
        }
        if (sendTransition != null) {
            sendTransition.cancel();
            sendTransition = null;
        }
        if (feeVisibilityAnimator != null) {
            feeVisibilityAnimator.cancel();
            feeVisibilityAnimator = null;
        }
        if (amountEdit != null) {
            amountEdit.removeCallbacks(showAmountKeyboard);
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.walletUpdate);
        super.onFragmentDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the screen jumps the intro to its end and closes the keyboard, so coming back
        // shows the final layout.
        finishIntroAnimation();
        hideAmountKeyboard();
        if (amountEdit != null) {
            amountEdit.getViewTreeObserver().removeOnWindowFocusChangeListener(amountWindowFocusListener);
        }
        super.onPause();
    }

    /**
     * The list view is hidden and unused, so it gets no items.
     */
    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {

    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {

    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // A wallet update can change the balance, rates and gasless availability, so the amount
        // state is recomputed along with the balance.
        if (id == NotificationCenter.walletUpdate) {
            updateBalance();
            updateAmount();
        }
    }

    @Override
    public void onThemeColorsChanged() {
        try {
            super.onThemeColorsChanged();

            applyThemeColorsHook();

            final int bottomContainerColor = getThemedColor(Theme.key_windowBackgroundWhite);
            // The bar's gradient is rebuilt only when the background colour actually changed. The
            // remembered colour is updated only when the background is still a GradientDrawable.
            if (bottomContainer != null && bottomContainerColor != lastBottomContainerColor) {
                if (bottomContainer.getBackground() instanceof GradientDrawable) {
                    lastBottomContainerColor = bottomContainerColor;
                    ((GradientDrawable) bottomContainer.getBackground()).setColors(new int[]{
                        Theme.multAlpha(lastBottomContainerColor, 0f),
                        lastBottomContainerColor,
                        lastBottomContainerColor
                    });
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }


    @Override
    public void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        super.onTransitionAnimationStart(isOpen, backward);

        // The intro waits until the diamond is ready to draw. It starts only on the forward
        // opening, and only if it has not already finished.
        if (isOpen && !backward && amountInput != null && introProgress < 1f) {
            amountInput.getDiamondView().whenReady(this::startIntroAnimation);
        }

        if (isOpen && !backward && amountEdit != null) {
            amountEdit.removeCallbacks(showAmountKeyboard);
            // With a preset amount, the cursor just moves to the end and the keyboard stays
            // closed. Otherwise a keyboard request is queued.
            if (initAmount > 0) {
                amountEdit.setSelection(amountEdit.length());
                return;
            }
            pendingAmountKeyboard = true;
            amountEdit.requestFocus();
            amountEdit.post(showAmountKeyboard);
        }
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        super.onTransitionAnimationEnd(isOpen, backward);

        // The keyboard may fail to open while the transition runs, so it is tried again once the
        // transition ends.
        if (isOpen && !backward && pendingAmountKeyboard && amountEdit != null) {
            amountEdit.removeCallbacks(showAmountKeyboard);
            amountEdit.post(showAmountKeyboard);
        }
    }

    @Override
    public AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
        // On close, the coin flies into the chat when a chat destination, a queued transaction
        // with a local message id and a diamond able to fly are all present. Otherwise it falls
        // back to the wallet transition, and then to the default animation.
        if (!isOpen && chatSendDestination != null && queuedTransaction != null && queuedTransaction.localMessageId != 0 &&
                amountInput != null && amountInput.getDiamondView().canAnimateFlight() &&
                fragmentView != null && fragmentView.getParent() instanceof View &&
                getParentLayout() != null) {
            chatSendTransition = new WalletChatSendTransition(
                getParentLayout().getView(),
                (View) fragmentView.getParent(),
                amountInput.getDiamondView(),
                chatSendDestination,
                queuedTransaction,
                callback
            );
            return chatSendTransition.animator();
        }
        // The wallet transition needs only a wallet destination and a queued transaction, with no
        // message id.
        if (!isOpen && sendDestination != null && queuedTransaction != null && amountInput != null &&
                fragmentView != null && fragmentView.getParent() instanceof View &&
                getParentLayout() != null) {
            sendTransition = new WalletSendTransition(
                getParentLayout().getView(),
                (View) fragmentView.getParent(),
                amountInput.getDiamondView(),
                sendDestination,
                queuedTransaction,
                callback
            );
            return sendTransition.animator();
        }
        return super.onCustomTransitionAnimation(isOpen, callback);
    }

    /**
     * Swaps the comment and error block with the deposit link. The block shows when there is an
     * amount or a visible comment. Both views are made visible for the cross-fade, and each end
     * action hides whichever view lost.
     */
    private void updateCenterBottom() {
        if (centerBottom == null || depositFundsView == null) return;
        boolean visible = getGramNanoAmount() > 0 || commentView.getVisibility() == View.VISIBLE;
        if (visible != centerBottomVisible) {
            centerBottomVisible = visible;
            // Both views stay drawable during the 320ms fade, so one can fade out while the other
            // fades in.
            centerBottom.setVisibility(View.VISIBLE);
            depositFundsView.setVisibility(View.VISIBLE);
            centerBottom.animate().alpha(visible ? 1f : 0f).scaleX(visible ? 1f : .8f).scaleY(visible ? 1f : .8f).withEndAction(() -> {
                centerBottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }).setDuration(320).setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT).start();
            depositFundsView.animate().alpha(visible ? 0f : 1f).scaleX(visible ? .8f : 1f).scaleY(visible ? .8f : 1f).withEndAction(() -> {
                depositFundsView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            }).setDuration(320).setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT).start();
        }
    }

    /**
     * Springs the intro from its current progress to 1, with damping 0.55 and stiffness 65, so it
     * overshoots slightly. It does nothing if the intro has already finished or is running.
     */
    private void startIntroAnimation() {
        if (introProgress >= 1f || introAnimator != null) return;
        introAnimator = new SpringAnimation(new FloatValueHolder(introProgress));
        introAnimator.setSpring(new SpringForce(1f).setDampingRatio(.55f).setStiffness(65f));
        introAnimator.setMinimumVisibleChange(.001f);
        introAnimator.addUpdateListener((animation, value, velocity) -> {
            introProgress = value;
            updateIntroGeometry();
        });
        // The end listener runs on cancel too. It pins progress to exactly 1 and clears the
        // animator, so updateIntroGeometry marks the diamond as finished.
        introAnimator.addEndListener((animation, canceled, value, velocity) -> {
            introAnimator = null;
            introProgress = 1f;
            updateIntroGeometry();
        });
        introAnimator.start();
    }

    /**
     * Forces the final intro state. Clearing the ready callback keeps startIntroAnimation from
     * firing later, and cancelling runs the end listener.
     */
    private void finishIntroAnimation() {
        if (amountInput != null) {
            // Passing null replaces the ready callback registered in onTransitionAnimationStart.
            amountInput.getDiamondView().whenReady(null);
        }
        if (introAnimator != null) {
            introAnimator.cancel();
        }
        introProgress = 1f;
        if (amountInput != null) {
            updateIntroGeometry();
        }
    }

    /**
     * Sets the error text only when showing it. The insufficient text carries a tappable deposit
     * link with an arrow, and the other text states the minimum amount. Hiding fades and shrinks
     * the view but keeps its last text.
     */
    private void showError(boolean show, boolean insufficient) {
        if (show) {
            if (insufficient) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(getString(R.string.WalletInsufficientFunds));
                stringBuilder.append(" ");
                int start = stringBuilder.length();
                stringBuilder.append(getString(R.string.WalletDepositFunds));
                stringBuilder.append(" >");
                stringBuilder.setSpan(
                        new ColoredImageSpan(R.drawable.settings_arrow)
                                .translate(0, AndroidUtilities.dpf2(.66f)),
                        stringBuilder.length() - 1, stringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WalletActivity.openWalletQRAlert(getContext(), currentAccount, getResourceProvider());
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getThemedColor(Theme.key_featuredStickers_addButton));
                        ds.setUnderlineText(false);
                    }
                }, start, stringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                insufficientFundsView.setText(stringBuilder);
            } else {
                long min = MessagesController.getInstance(currentAccount).config.walletTransferMinNanos.get();
                insufficientFundsView.setText(LocaleController.formatSpannable(R.string.WalletMinimumAmount, GramWallet.formatGramCapital(min)));
            }
        }
        // The error view stays in the layout while hidden, so its space does not change. Only its
        // alpha and scale animate.
        insufficientFundsView.animate()
            .alpha(show ? 1f : 0f)
            .scaleX(show ? 1f : .6f)
            .scaleY(show ? 1f : .6f)
            .setDuration(320)
            .setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT)
            .start();
    }
}
