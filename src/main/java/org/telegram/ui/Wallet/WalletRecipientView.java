/*
 * Shows a wallet recipient row: either a user with avatar, name and address, or a bare address
 * with a tinted circle icon, or nothing. setRecipient picks the case and passes the address to the
 * inner AddressView, which draws it as two lines of four-character groups. When the user changes,
 * the view replays an animation in which each symbol drops into place after a run of random
 * characters. onMeasure sizes the content to fit the full address and scales it down to the
 * available width. onLayout and getContentBottom use that scale. A click opens a dialog where the
 * address can be copied or the linked action run, through the updateQr and showTooltip callbacks.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.LocaleController.formatString;
import static org.telegram.messenger.LocaleController.getString;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.Arrays;
import java.util.Random;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.ScaleStateListAnimator;

public class WalletRecipientView extends FrameLayout {
    private final Theme.ResourcesProvider resourcesProvider;
    /**
     * Holds every visible child so one scale factor from onMeasure can shrink them all together.
     */
    private final FrameLayout content;
    private final BackupImageView addressInfoImage;
    private final TextView addressInfoName;
    private final AddressView addressInfoAddress;
    private final ImageView addressInfoIcon;
    private final AvatarDrawable addressInfoAvatarDrawable = new AvatarDrawable();
    /**
     * Null when only a bare address is shown; the click dialog needs both this and a non-empty
     * address.
     */
    private TLRPC.User recipientUser;
    private String address;
    /**
     * Created lazily on the first bare-address display and reused afterwards, so its theme tint is
     * bound only once.
     */
    private Drawable gramCircleDrawable;

    public WalletRecipientView(Context context, Theme.ResourcesProvider resourcesProvider, Runnable updateQr, Runnable showTooltip) {
        super(context);
        this.resourcesProvider = resourcesProvider;

        content = new FrameLayout(context);
        // Takes the pressed state from this view, so the rounded selector on content reacts to
        // taps on the outer view, which holds the click listener.
        content.setDuplicateParentStateEnabled(true);
        // A top-left pivot makes the scale from onMeasure shrink content toward its origin;
        // onLayout's centering and getContentBottom both assume this.
        content.setPivotX(0);
        content.setPivotY(0);
        addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        final int key_selector = Theme.key_listSelector;
        final int key_bg = Theme.key_windowBackgroundGray;
        ThemeBind.selectorBackground(content,
            Theme.createRadSelectorDrawable(
                getThemedColor(key_bg),
                Theme.blendOver(getThemedColor(key_bg), getThemedColor(key_selector)),
                dp(32),
                dp(32)
            ),
            ThemeBind.of(key_bg),
            ThemeBind.blendOver(key_bg, key_selector),
            resourcesProvider
        );
        ScaleStateListAnimator.apply(this, .02f, 1.2f);

        addressInfoImage = new BackupImageView(context);
        addressInfoImage.setRoundRadius(dp(18));
        content.addView(addressInfoImage, LayoutHelper.createFrame(34, 34, Gravity.CENTER_VERTICAL | Gravity.LEFT, 15, 0, 0, 0));

        addressInfoName = new TextView(context);
        addressInfoName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ThemeBind.textColor(addressInfoName, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        addressInfoName.setSingleLine();
        addressInfoName.setEllipsize(TextUtils.TruncateAt.END);
        addressInfoName.setTypeface(AndroidUtilities.bold());
        // The 60 and 52 dp side margins leave room for the avatar and the help icon; onMeasure
        // adds the address view's margins to compute the width it needs.
        content.addView(addressInfoName, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 60, 7, 52, 0));

        addressInfoAddress = new AddressView(context);
        content.addView(addressInfoAddress, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 60, 26, 52, 0));

        addressInfoIcon = new ImageView(context);
        addressInfoIcon.setImageResource(R.drawable.msg2_help);
        ThemeBind.colorFilter(addressInfoIcon, Theme.key_windowBackgroundWhiteGrayText6, resourcesProvider, PorterDuff.Mode.SRC_IN);
        addressInfoIcon.setScaleType(ImageView.ScaleType.CENTER);
        addressInfoIcon.setScaleX(.9f);
        addressInfoIcon.setScaleY(.9f);
        content.addView(addressInfoIcon, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 14, 0));

        setOnClickListener(e -> {
            // Both guards must pass, so a bare address without a user opens no dialog.
            if (TextUtils.isEmpty(address)) return;
            if (recipientUser == null) return;
            // A one-slot holder lets the link and copy lambdas reach the dialog built after them;
            // they run only on taps after show() has filled the slot.
            final AlertDialog[] alert = new AlertDialog[1];
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(dp(18), 0, dp(18), 0);

            if (recipientUser != null) {
                String text = UserObject.getForcedFirstName(recipientUser);
                LinearLayout topLayout = new LinearLayout(getContext());
                topLayout.setOrientation(LinearLayout.HORIZONTAL);
                topLayout.setPadding(dp(4), 0, dp(4), 0);

                BackupImageView imageView = new BackupImageView(getContext());
                imageView.setRoundRadius(dp(15));
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                avatarDrawable.setInfo(recipientUser);
                imageView.setForUserOrChat(recipientUser, avatarDrawable);
                topLayout.addView(imageView, LayoutHelper.createLinear(30, 30, Gravity.CENTER_VERTICAL));

                TextView message = new TextView(getContext());
                ThemeBind.textColor(message, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                message.setText(formatString(R.string.WalletUserWallet, text));
                message.setTypeface(AndroidUtilities.bold());
                message.setPadding(dp(4), 0, dp(4), 0);
                topLayout.addView(message, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_VERTICAL, 9, 0, 0, 0));

                layout.addView(topLayout, LayoutHelper.createLinear(-1, -2, Gravity.TOP | Gravity.FILL_HORIZONTAL));

                LinkSpanDrawable.LinksTextView textView = new LinkSpanDrawable.LinksTextView(getContext());
                ThemeBind.textColor(textView, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                ThemeBind.linkTextColor(textView, Theme.key_chat_messageLinkIn, resourcesProvider);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setPadding(dp(4), 0, dp(4), 0);
                // The tagged part of the formatted string becomes a link whose action closes the
                // dialog and then runs the caller's updateQr callback.
                textView.setText(AndroidUtilities.replaceSingleTag(formatString(R.string.WalletAddressLinkedToUser, UserObject.getUserName(recipientUser)), () -> {
                    alert[0].dismiss();
                    updateQr.run();
                }));
                layout.addView(textView, LayoutHelper.createLinear(-1, -2, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 14, 0, 0));
            }


            FrameLayout addressFrame = new FrameLayout(getContext());
            addressFrame.setPadding(dp(4), 0, dp(4), 0);

            TextView addressText = new TextView(getContext());
            addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            ThemeBind.textColor(addressText, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            addressText.setText(WalletImportFragment.formatAddressTwoLines(address));
            addressText.setPadding(dp(10), dp(12), dp(10), dp(12));
            // Same monospace face as AddressView, so the two-line address keeps its columns
            // aligned.
            addressText.setTypeface(AndroidUtilities.getTypeface("fonts/rmono.ttf"));
            final int keySelector = Theme.key_listSelector;
            final int keyBg = Theme.key_windowBackgroundGray;
            ThemeBind.selectorBackground(addressText,
                Theme.createRadSelectorDrawable(
                    getThemedColor(keyBg),
                    Theme.blendOver(getThemedColor(keyBg), getThemedColor(keySelector)),
                    10, 10
                ),
                ThemeBind.of(keyBg),
                ThemeBind.blendOver(keyBg, keySelector),
                resourcesProvider
            );
            addressText.setGravity(Gravity.CENTER);
            addressFrame.addView(addressText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL, 0, 0, 0, 0));

            layout.addView(addressFrame, LayoutHelper.createLinear(-1, -2, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 14, 0, 0));
            ScaleStateListAnimator.apply(addressText, .02f, 1.2f);
            // Closes the dialog first, then copies the full address and lets the caller show its
            // own confirmation through showTooltip.
            addressText.setOnClickListener(v -> {
                alert[0].dismiss();
                AndroidUtilities.addToClipboard(address);
                showTooltip.run();
            });

            // No positive-button listener is set; the button only ends the dialog.
            alert[0] = new AlertDialog.Builder(getContext(), resourcesProvider)
                .setView(layout)
                .setPositiveButton(getString(R.string.OK), null)
                .show();
        });
    }

    private int getThemedColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    public float getContentBottom() {
        // With pivotY at 0 this reduces to y + height * scaleY, the visual bottom after scaling.
        // For example y 10, height 100, scale 0.75 gives 85.
        return content.getY() + content.getPivotY() + (content.getHeight() - content.getPivotY()) * content.getScaleY();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the scaled height vertically. For example a measured height of 100, content
        // height 100 and scale 0.75 give a visual height of 75 and a top of round(12.5) = 13.
        // Children of content are placed by content.layout itself.
        final int contentTop = Math.round((getMeasuredHeight() - content.getMeasuredHeight() * content.getScaleY()) / 2f);
        content.layout(0, contentTop, content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        FrameLayout.LayoutParams addressLp = (FrameLayout.LayoutParams) addressInfoAddress.getLayoutParams();
        // Width the content needs so the whole address fits: the ceiled address width plus one
        // pixel plus the address view's left and right margins.
        int contentNativeWidth =
            (int) Math.ceil(addressInfoAddress.getAddressWidth()) + 1 + addressLp.leftMargin + addressLp.rightMargin;
        // Asks for at least the native width, but resolveSize caps it at the size an AT_MOST or
        // EXACTLY spec allows.
        setMeasuredDimension(resolveSize(Math.max(getMeasuredWidth(), contentNativeWidth), widthMeasureSpec), getMeasuredHeight());
        int contentWidth = Math.max(getMeasuredWidth(), contentNativeWidth);
        // contentWidth is never below the measured width, so scale is at most 1. For example a
        // measured width of 300 and a native width of 400 give 0.75, while a native width of 250
        // gives content 300 and scale 1.
        float scale = (float) getMeasuredWidth() / contentWidth;
        content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        content.setScaleX(scale);
        content.setScaleY(scale);
    }

    public void setRecipient(TLRPC.User user, String address) {
        // Ids are compared with null treated as 0, so going from no user to a user, or between
        // users, counts as new and forces the address animation to replay. Going from null to null
        // does not.
        boolean newUser = (recipientUser == null ? 0 : recipientUser.id) != (user == null ? 0 : user.id);
        recipientUser = user;
        this.address = address;
        // Default clickability, which each branch below sets again for its own case.
        setClickable(!TextUtils.isEmpty(address));
        if (recipientUser != null) {
            setClickable(true);
            setVisibility(View.VISIBLE);
            // The shared avatar drawable is refilled for the new user before it is handed to the
            // image view.
            addressInfoAvatarDrawable.setInfo(recipientUser);
            addressInfoImage.setForUserOrChat(recipientUser, addressInfoAvatarDrawable);
            addressInfoName.setText(UserObject.getUserName(recipientUser));
            if (!TextUtils.isEmpty(address)) {
                addressInfoAddress.setAddress(address, newUser);
                addressInfoIcon.setVisibility(View.VISIBLE);
            } else {
                // A user without an address keeps the row visible; AddressView then draws its
                // placeholder bars and the help icon is hidden.
                addressInfoAddress.setAddress(null, newUser);
                addressInfoIcon.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(address)) {
            setClickable(false);
            setVisibility(View.VISIBLE);
            if (gramCircleDrawable == null) {
                gramCircleDrawable = Theme.createCircleDrawable(dp(34), 0xffffffff);
                ShapeDrawable d2 = ((ShapeDrawable) gramCircleDrawable);
                ThemeBind.drawableColorFilter(addressInfoImage, d2, Theme.key_featuredStickers_addButton, resourcesProvider, PorterDuff.Mode.SRC_IN);
            }
            // mutate gives this icon its own drawable state, so its settings here do not carry
            // over to other uses of the same resource.
            addressInfoImage.setImageDrawable(new CombinedDrawable(
                gramCircleDrawable,
                getContext().getResources().getDrawable(R.drawable.menu_gram_24).mutate()
            ));
            addressInfoName.setText(getString(R.string.WalletGramWalletAddress));
            addressInfoAddress.setAddress(address, newUser);
            addressInfoIcon.setVisibility(View.GONE);
        } else {
            setClickable(false);
            setVisibility(View.GONE);
            // newUser is forced to true so the address view always resets to placeholders, even
            // when it already held no value.
            addressInfoAddress.setAddress(null, true);
        }

    }

    /**
     * Draws up to 48 address characters as two lines of six four-character groups, each group
     * followed by one blank cell. The reveal is driven by elapsed milliseconds: each column starts
     * COLUMN_DELAY later than the one before, shows random symbols for a while, then lands on the
     * real character with a damped bounce.
     */
    public class AddressView extends View {
        /**
         * Exactly 64 symbols, so the modulo 64 index in onDraw always stays in range.
         */
        private static final String MATRIX_SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        private static final int COLUMN_DELAY = 18;
        private static final int LAND_DURATION = 560;
        private static final int SYMBOL_CHANGE_INTERVAL = 50;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint.FontMetrics metrics;
        private final float characterWidth;
        private final float baseline;
        private final float lineHeight;
        private final float textHeight;
        /**
         * Reused one-char buffer for drawText, so drawing needs no per-symbol String.
         */
        private final char[] symbol = new char[1];
        private final Random random = new Random();
        /**
         * One slot per drawable position, two lines of 24; it stores the change cycle for which a
         * random shade was last picked, with -1 meaning none yet.
         */
        private final int[] shadeSteps = new int[24 * 2];
        private final float[] shades = new float[24 * 2];
        private String value;
        /**
         * Milliseconds into the reveal; equal to getRevealDuration when fully shown.
         */
        private float elapsed;
        /**
         * True when a new value is waiting to animate until the view is attached and shown.
         */
        private boolean pendingReveal;
        private ValueAnimator animator;

        public AddressView(Context context) {
            super(context);
            paint.setTypeface(AndroidUtilities.getTypeface("fonts/rmono.ttf"));
            paint.setTextSize(dp(12));
            // the font is monospace, so measuring a single character is enough
            // to size the whole grid
            characterWidth = paint.measureText("U");
            metrics = paint.getFontMetrics();
            // With the baseline at -top, the tallest glyphs of the first line touch the view's top
            // edge.
            baseline = -metrics.top;
            lineHeight = metrics.descent - metrics.ascent;
            // One full glyph height plus one more line height, enough for the two lines onDraw
            // uses.
            textHeight = (metrics.bottom - metrics.top) + lineHeight;
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            setContentDescription(LocaleController.getString(R.string.Loading));
        }

        public float getAddressWidth() {
            // A null value is sized as a full 24-character line, matching the placeholder. For 24
            // characters the width is 24 + 23/4 = 29 cells; for 10 it is 10 + 2 = 12.
            int length = value == null ? 24 : Math.min(24, value.length());
            return characterWidth * (length + Math.max(0, (length - 1) / 4));
        }

        private float clamp(float value) {
            return Math.max(0f, Math.min(1f, value));
        }

        private int getRevealDuration() {
            // start delay of the last symbol of the first line, counting the gaps
            // between groups of four, plus its landing time
            int lastColumn = Math.max(0, Math.min(24, value.length()) - 1);
            // Both lines share column timings, so only the first line sets the length. For 48
            // characters, lastColumn 23 gives (23 + 5) * 18 + 560 = 1064 ms.
            return (lastColumn + lastColumn / 4) * COLUMN_DELAY + LAND_DURATION;
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            startReveal();
        }

        @Override
        public void onDetachedFromWindow() {
            stopAnimator();
            // A reveal that had already started is jumped to its end, so reattaching shows the
            // finished address instead of replaying it.
            if (value != null && !pendingReveal) elapsed = getRevealDuration();
            super.onDetachedFromWindow();
        }

        // runs a pending reveal only while attached and shown; with system animations
        // disabled the reveal jumps straight to its end
        private void startReveal() {
            if (!pendingReveal || !isAttachedToWindow() || !isShown()) return;
            pendingReveal = false;
            int revealDuration = getRevealDuration();
            // areAnimatorsEnabled exists only from API 26; on older devices the animator always
            // runs.
            if (Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled()) {
                elapsed = revealDuration;
                invalidate();
                return;
            }
            // The range equals the duration and the interpolator is linear, so elapsed tracks real
            // milliseconds since the start.
            animator = ValueAnimator.ofFloat(0, revealDuration);
            animator.setDuration(revealDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                elapsed = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        private void stopAnimator() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (isShown()) {
                startReveal();
            } else if (animator != null) {
                stopAnimator();
                // Hiding mid-animation settles the final frame; a pending reveal is left for
                // startReveal when the view is shown again.
                elapsed = value == null ? 0 : getRevealDuration();
            }
        }

        public void setAddress(String value, boolean newUser) {
            if (TextUtils.isEmpty(value)) value = null;
            // Repeated calls with the same address for the same user leave a running or finished
            // reveal untouched.
            if (!newUser && TextUtils.equals(this.value, value)) return;
            stopAnimator();
            this.value = value;
            elapsed = 0;
            // Clearing the shade cache makes the first drifting frame of every position pick a
            // fresh random shade.
            Arrays.fill(shadeSteps, -1);
            pendingReveal = this.value != null;
            setContentDescription(this.value == null ? LocaleController.getString(R.string.Loading) : this.value);
            // The measured width depends on the address length, so a new value needs a new layout.
            requestLayout();
            startReveal();
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final int keyText = Theme.key_windowBackgroundWhiteGrayText6;
            final int keyTextSelected = Theme.key_windowBackgroundWhiteBlackText;
            final int color = getThemedColor(keyText);
            final int region = getThemedColor(keyTextSelected);

            // A null value draws placeholders for all 48 slots; longer addresses are cut at 48.
            final int length = value == null ? 48 : Math.min(48, value.length());
            for (int i = 0, index = 0; i < length; i += 4, index++) {
                final int line = i / 24;
                final int column = index % 6;
                final int groupStart = column * 5;
                final float x = groupStart * characterWidth;
                final float y = baseline + lineHeight * line;
                // the placeholder bar of a group fades out as the group starts revealing
                final float ghost = value == null ? 1f : 1f - clamp((elapsed - groupStart * COLUMN_DELAY) / 180f);

                if (ghost > 0) {
                    paint.setColor(color);
                    paint.setAlpha(Math.round(paint.getAlpha() * 0.22f * ghost));
                    final float rubberY = y + (metrics.ascent + metrics.descent) / 2f;
                    canvas.drawRoundRect(
                        x, rubberY - dp(2),
                        x + characterWidth * Math.min(4, length - i), rubberY + dp(2),
                        dp(2), dp(2),
                        paint
                    );
                }

                if (value == null) continue;
                for (int j = 0; j < 4 && i + j < length; ++j) {
                    final int position = i + j;
                    // Milliseconds since this symbol's own start. For column 1, j = 2, the delay
                    // is (5 + 2) * 18 = 126 ms.
                    final float symbolTime = elapsed - (groupStart + j) * COLUMN_DELAY;
                    if (symbolTime <= 0) continue;
                    final float progress = clamp(symbolTime / LAND_DURATION);
                    // damped bounce of the symbol dropping into place
                    final float symbolWobble = progress >= 1f ? 0 : (float) (Math.exp(-8f * progress) * Math.cos(progress * 12f));
                    final int cycle = (int) (symbolTime / SYMBOL_CHANGE_INTERVAL);
                    // random symbols cycle before the real one settles in
                    final boolean drifting = symbolTime < 260f;
                    final char c;
                    if (drifting) {
                        // Deterministic per position and cycle, and the cycle advances every 50
                        // ms, so each slot steps through symbols at that rate.
                        c = MATRIX_SYMBOLS.charAt((position * 17 + cycle * 13) % 64);
                    } else {
                        c = value.charAt(position);
                    }
                    symbol[0] = c;
                    // A new shade is picked only when the cycle advances, so redraws within one 50
                    // ms step keep the same color.
                    if (drifting && shadeSteps[position] != cycle) {
                        shadeSteps[position] = cycle;
                        shades[position] = random.nextFloat();
                    }
                    // Drifting symbols get a random blend of the two theme colors. Landed groups
                    // alternate colors, offset by line, so the two lines form a checkered pattern.
                    paint.setColor(drifting ? ColorUtils.blendARGB(color, region, shades[position]) : ((index + line) % 2 == 0 ? color : region));
                    // Each symbol fades in over its first 100 ms.
                    paint.setAlpha(Math.round(paint.getAlpha() * clamp(symbolTime / 100f)));
                    final int save = canvas.save();
                    // each line only draws within its own band
                    final float boundary = baseline + metrics.descent + dp(1);
                    canvas.clipRect(0, line == 0 ? 0 : boundary, getWidth(), line == 0 ? boundary : getHeight());
                    canvas.drawText(symbol, 0, 1, x + j * characterWidth, y - dp(24) * symbolWobble, paint);
                    canvas.restoreToCount(save);
                }
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size is taken from the address length and the two-line text height, limited by
            // the parent's specs.
            setMeasuredDimension(
                resolveSize((int) Math.ceil(getAddressWidth()), widthMeasureSpec),
                resolveSize((int) Math.ceil(textHeight), heightMeasureSpec)
            );
        }
    }
}
