/*
 * Reusable widgets for the wallet screen, all independent of one another: an informational list
 * cell with an icon, heading and body text that is registered as a UItem factory; a link span that
 * takes its colour from the theme; a row of pill tabs with an animated highlight; a view that
 * scrolls address text around a rounded rectangle; and a view that assembles a QR code shortly
 * after it is attached. The themed views read their colours through the supplied resources
 * provider in updateColors, so they pick up theme changes only when that method runs again.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.dpf2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import java.util.HashSet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedFloat;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.QrShare.QrCodeLayer;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Non-clickable informational row: a tinted icon on the left with a bold heading and grey body
     * text stacked to its right.
     */
    public static class LearnCell extends FrameLayout implements Theme.Colorable {

        private final Theme.ResourcesProvider resourcesProvider;

        private final ImageView icon;
        private final LinearLayout layout;
        private final TextView header;
        private final TextView text;

        public LearnCell(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;

            setPadding(dp(36), dp(8), dp(36), dp(8));

            icon = new ImageView(context);
            // The icon is pushed 2dp down so that it lines up with the first line of the 14dp
            // heading rather than with the top of the cell.
            addView(icon, LayoutHelper.createFrame(28, 28, Gravity.LEFT | Gravity.TOP, 0, 2, 0, 0));

            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The 42dp left margin is the 28dp icon width plus a 14dp gap, so the text column
            // never overlaps the icon.
            addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.TOP, 42, 0, 0, 0));

            header = new TextView(context);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            header.setTypeface(AndroidUtilities.bold());
            layout.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0, 0, 2));

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            layout.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0, 0, 2));

            // Runs last because updateColors writes to icon, header and text, which must already
            // exist.
            updateColors();
        }

        @Override
        public void addColorKeys(HashSet<Integer> colorKeys) {
            // Lists exactly the keys read in updateColors, so a theme change to either one
            // triggers a recolour.
            colorKeys.add(Theme.key_windowBackgroundWhiteBlackText);
            colorKeys.add(Theme.key_windowBackgroundWhiteGrayText2);
        }

        public void set(int iconResId, CharSequence headerText, CharSequence bodyText) {
            icon.setImageResource(iconResId);
            header.setText(headerText);
            text.setText(bodyText);
        }

        @Override
        public void updateColors() {
            // SRC_IN keeps only the alpha of the icon resource and fills it with the heading
            // colour, so any colours in the drawable itself are discarded.
            icon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider), PorterDuff.Mode.SRC_IN));
            header.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
            text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
        }

        /**
         * The static initializer registers this factory through setup, which lets
         * UItem.ofFactory(Factory.class) in of() resolve to it; bindView reads iconResId, text and
         * subtext back in the same order that of() stores them.
         */
        public static class Factory extends UItem.UItemFactory<LearnCell> {
            static { setup(new Factory()); }
            @Override
            public LearnCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
                return new LearnCell(context, resourcesProvider);
            }
            @Override
            public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
                ((LearnCell) view).set(item.iconResId, item.text, item.subtext);
            }
            /**
             * Reported as a shadow item and as not clickable, so the list treats the row as
             * decoration rather than as a tappable entry.
             */
            @Override
            public boolean isShadow() { return true; }
            @Override
            public boolean isClickable() { return false; }
            /**
             * The heading goes into item.text and the body into item.subtext; changing this
             * mapping also requires changing bindView.
             */
            public static UItem of(int iconResId, CharSequence header, CharSequence text) {
                UItem u = UItem.ofFactory(Factory.class);
                u.iconResId = iconResId;
                u.text = header;
                u.subtext = text;
                return u;
            }
        }
    }

    public static class ThemedLinkSpan extends ClickableSpan {
        private final int colorKey;
        private final Theme.ResourcesProvider resourcesProvider;
        private final Runnable onClick;

        public ThemedLinkSpan(int colorKey, Theme.ResourcesProvider resourcesProvider, Runnable onClick) {
            this.colorKey = colorKey;
            this.resourcesProvider = resourcesProvider;
            this.onClick = onClick;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // A null callback makes the link inert while it still draws in the themed colour.
            if (onClick != null) onClick.run();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The super call applies the default link styling first, then the underline is removed
            // and the colour is replaced with the theme colour, looked up fresh on every redraw.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Theme.getColor(colorKey, resourcesProvider));
        }
    }

    /**
     * Horizontal pill of text tabs; a translucent rounded highlight slides between tabs and the
     * tab text colours cross-fade as the selection animates.
     */
    public static class TabsView extends FrameLayout implements Theme.Colorable {

        private final Theme.ResourcesProvider resourcesProvider;

        private final LinearLayout layout;
        private final TextView[] tabs;

        private final AnimatedFloat animatedSelected;

        /**
         * Target tab index; animatedSelected eases toward it, and both drawing and recolouring
         * read the eased value.
         */
        private int selected = 0;

        /**
         * When true, updateColors drops the layout background and drawChild paints a white rounded
         * rect with a soft shadow instead; set it before updateColors runs so that both sides
         * agree.
         */
        public boolean shadowed = false;
        private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TabsView(Context context, CharSequence[] tabNames, Utilities.Callback<Integer> onTabSelect, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;

            // Draws the highlight behind the tabs. It reads tabs and animatedSelected, which are
            // assigned later in the constructor; this works because drawing happens only after
            // construction has finished.
            layout = new LinearLayout(context) {
                private final RectF lowRect = new RectF();
                private final RectF highRect = new RectF();
                private final RectF rect = new RectF();
                private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                private void set(TextView view, RectF rect) {
                    rect.set(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
                }
                @Override
                public void dispatchDraw(@NonNull Canvas canvas) {
                    // Eased position between tab indices, for example 0.4 while moving from tab 0
                    // to tab 1.
                    float selected = animatedSelected.set(TabsView.this.selected);
                    // Floor and ceil select the two tabs that bracket the eased position; with
                    // 0.4, lowIndex is 0 and highIndex is 1, and with a whole value both are the
                    // same tab.
                    final int lowIndex = Utilities.clamp((int) Math.floor(selected), tabs.length, 0);
                    final int highIndex = Utilities.clamp((int) Math.ceil(selected), tabs.length, 0);
                    if (lowIndex >= 0 && lowIndex < tabs.length) {
                        set(tabs[lowIndex], lowRect);
                    }
                    if (highIndex >= 0 && highIndex < tabs.length) {
                        set(tabs[highIndex], highRect);
                    }
                    // Interpolates between the two tab bounds by the fractional part: with 0.4 the
                    // highlight rect lies 40% of the way from tab 0 to tab 1 in position and size.
                    AndroidUtilities.lerp(lowRect, highRect, selected - lowIndex, rect);
                    backgroundPaint.setColor(Theme.multAlpha(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider), .1f));
                    // Painted before super.dispatchDraw so that the 10%-alpha highlight stays
                    // underneath the tab labels.
                    canvas.drawRoundRect(rect, dp(14), dp(14), backgroundPaint);
                    super.dispatchDraw(canvas);
                }
            };
            // The callback handed to AnimatedFloat posts stepAnimation to the UI thread, so text
            // colours and the highlight keep updating together while the value eases over 420ms.
            animatedSelected = new AnimatedFloat(() -> {
                AndroidUtilities.runOnUIThread(this::stepAnimation);
            }, 420, CubicBezierInterpolator.EASE_OUT_QUINT);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(dp(3), dp(3), dp(3), dp(3));

            tabs = new TextView[tabNames.length];
            for (int i = 0; i < tabNames.length; ++i) {
                TextView tab = new TextView(context);
                final int index = i;
                tab.setPadding(dp(12), dp(6), dp(12), dp(6));
                tab.setTypeface(AndroidUtilities.bold());
                tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tab.setText(tabNames[i]);
                // The external callback runs before setSelected, and it fires even when the tapped
                // tab is already selected, because only setSelected ignores a repeated index.
                tab.setOnClickListener(v -> {
                    if (onTabSelect != null) {
                        onTabSelect.run(index);
                    }
                    setSelected(index);
                });
                ScaleStateListAnimator.apply(tab);
                // Every tab except the first gets a 3dp left margin, which together with the 3dp
                // layout padding spaces the pills evenly.
                layout.addView(tab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, Gravity.CENTER_VERTICAL | Gravity.LEFT, i == 0 ? 0 : 3, 0, 0, 0));
                tabs[i] = tab;
            }

            addView(layout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            // Runs last because stepAnimation walks tabs and invalidates layout.
            updateColors();
        }

        /**
         * Colours each tab by its distance from the eased position: at 0.4, tab 0 gets t=0.6, tab
         * 1 gets t=0.4 and tab 2 gets t=0, where t is the blend from grey toward the accent
         * colour.
         */
        private void stepAnimation() {
            float selected = animatedSelected.set(this.selected);
            for (int i = 0; i < tabs.length; ++i) {
                float t = Utilities.clamp01(1 - Math.abs(selected - i));
                tabs[i].setTextColor(ColorUtils.blendARGB(
                        Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider),
                        Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider),
                        t
                ));
            }
            // Requests a redraw so that dispatchDraw moves the highlight using the same eased
            // value.
            layout.invalidate();
        }

        @Override
        public void addColorKeys(HashSet<Integer> colorKeys) {
            colorKeys.add(Theme.key_windowBackgroundWhiteGrayText2);
            colorKeys.add(Theme.key_featuredStickers_addButton);
            colorKeys.add(Theme.key_windowBackgroundWhite);
        }

        @Override
        public boolean drawChild(@NonNull Canvas canvas, View child, long drawingTime) {
            // Only the tab layout child gets the shadowed backing, drawn before the child so that
            // it sits underneath it.
            if (shadowed && child == layout) {
                shadowPaint.setShadowLayer(dpf2(1.67f), 0, dpf2(.67f), 0x1f000000);
                shadowPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
                AndroidUtilities.rectTmp.set(
                    layout.getX(), layout.getY(),
                    layout.getX() + layout.getWidth(), layout.getY() + layout.getHeight()
                );
                canvas.drawRoundRect(
                    AndroidUtilities.rectTmp,
                    dp(18), dp(18),
                    shadowPaint
                );
            }
            return super.drawChild(canvas, child, drawingTime);
        }

        public boolean isTabVisible(int index) {
            // Out-of-range indices report false instead of throwing.
            return index >= 0 && index < tabs.length && tabs[index].getVisibility() == View.VISIBLE;
        }

        public void setSelected(int index) {
            // Skipping an unchanged index avoids restarting the colour pass for a selection that
            // is already in place.
            if (selected == index) return;
            this.selected = index;
            stepAnimation();
        }

        public void setTabVisible(int index, boolean visible) {
            if (index >= 0 && index < tabs.length) {
                // GONE rather than INVISIBLE, so the hidden tab gives up its space and the pill
                // shrinks; out-of-range indices are ignored.
                tabs[index].setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void updateColors() {
            stepAnimation();
            // With shadowed set, the background must be null because drawChild paints the backing
            // itself.
            layout.setBackground(shadowed ? null : Theme.createRoundRectDrawable(dp(18), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)));
        }
    }

    /**
     * Draws the address as a ring of individually rotated glyphs along a rounded rectangle around
     * a 212dp-wide area, scrolling continuously while attached.
     */
    public static class AddressRingView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final PathMeasure pathMeasure = new PathMeasure();
        private final RectF oval = new RectF();
        /**
         * Reusable output buffers for PathMeasure.getPosTan, filled once per glyph during onDraw.
         */
        private final float[] position = new float[2];
        private final float[] tangent = new float[2];

        private final String address;
        private String ringText;
        /**
         * Unscaled width of each character of ringText; null until the first onSizeChanged, and
         * onDraw draws nothing until then.
         */
        private float[] characterAdvances;
        private float perimeter;
        private float addressWidth;
        /**
         * Current scroll distance along the path, animated from 0 up to addressWidth.
         */
        private float textOffset;
        /**
         * Stretch factor applied to glyph spacing so that the repeated text covers the perimeter
         * exactly.
         */
        private float advanceScale;
        private ValueAnimator scrollAnimator;

        public AddressRingView(Context context, String address) {
            super(context);
            // The address is upper-cased, underscores and hyphens become spaces, it is passed
            // through formatAddress, and a spaced dot separator is appended so that repeated
            // copies stay visually apart.
            this.address = formatAddress(
                address.toUpperCase()
                    .replace('_', ' ')
                    .replace('-', ' ')
            ) + "   ·   ";

            paint.setColor(0xff0072ce);
            paint.setTextSize(dp(12));
            paint.setTypeface(AndroidUtilities.getTypeface("fonts/rmono.ttf"));
        }

        private void restartScrollAnimator() {
            // Needs both a window and a measured ring; whichever of attach or onSizeChanged comes
            // second actually starts the scroll.
            if (!isAttachedToWindow() || addressWidth <= 0f) return;

            // Cancelled first so that two animators never write textOffset at the same time.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            scrollAnimator = ValueAnimator.ofFloat(0f, addressWidth);
            // Moves at 24dp per second: with an addressWidth of 480px and dp(24)=72px the loop
            // lasts about 6.7 seconds, and the floor of 1ms keeps the duration positive.
            scrollAnimator.setDuration(Math.max(1L, (long) (addressWidth / dp(24) * 1000f)));
            scrollAnimator.setInterpolator(new LinearInterpolator());
            // Each copy of the address is exactly addressWidth long, so jumping from addressWidth
            // back to 0 on repeat looks seamless.
            scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scrollAnimator.addUpdateListener(animator -> {
                textOffset = (float) animator.getAnimatedValue();
                invalidate();
            });
            scrollAnimator.start();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            restartScrollAnimator();
        }

        @Override
        public void onDetachedFromWindow() {
            // Stopping the infinite animator on detach keeps it from invalidating a view that is
            // off screen; restartScrollAnimator creates a new one on the next attach.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            super.onDetachedFromWindow();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws nothing before layout has produced the glyph data or when the ring has zero
            // length.
            if (characterAdvances == null || perimeter <= 0f || addressWidth <= 0f) return;

            float advanceOffset = 0f;
            for (int i = 0; i < ringText.length(); i++) {
                float advance = characterAdvances[i] * advanceScale;
                // Path distance of the glyph centre: half its scaled advance plus all the advances
                // before it, minus the scroll; for example 5+100-300 = -195.
                float distance = advance / 2f + advanceOffset - textOffset;
                // Java's remainder keeps the sign of the dividend, so negatives are shifted up by
                // the perimeter; -195 on a 1000px ring becomes 805.
                distance %= perimeter;
                if (distance < 0f) {
                    distance += perimeter;
                }

                // Spaces are not drawn but still advance the offset below, keeping the gaps
                // between copies.
                if (ringText.charAt(i) != ' ' && pathMeasure.getPosTan(distance, position, tangent)) {
                    canvas.save();
                    canvas.translate(position[0], position[1]);
                    // Rotating by the tangent angle makes each glyph follow the clockwise path
                    // direction, so letters turn at the rounded corners.
                    canvas.rotate((float) Math.toDegrees(Math.atan2(tangent[1], tangent[0])));
                    // Shifting left by half the unscaled advance centres the glyph on the path
                    // point, and the 3dp baseline offset moves the text to sit across the line.
                    canvas.drawText(ringText, i, i + 1, -characterAdvances[i] / 2f, dp(3), paint);
                    canvas.restore();
                }
                advanceOffset += advance;
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // The ring encloses a 212dp-wide area centred horizontally, running from 22dp to 266dp
            // down, and extends 12dp beyond it on every side.
            float cardWidth = dp(212);
            float cardLeft = (w - cardWidth) / 2f;
            float cardTop = dp(22);
            oval.set(
                    cardLeft - dp(12),
                    cardTop - dp(12),
                    (w + cardWidth) / 2f + dp(12),
                    dp(266) + dp(12)
            );
            path.reset();
            path.addRoundRect(oval, dp(32), dp(32), Path.Direction.CW);
            // Measured as a closed contour so that getPosTan accepts any distance in [0,
            // perimeter).
            pathMeasure.setPath(path, true);
            perimeter = pathMeasure.getLength();

            // repeat the address as many times as fit around the ring
            float addressTextWidth = paint.measureText(address);
            // Rounds to the nearest whole number of copies: a 1000px perimeter with a 300px
            // address yields 3 copies, with at least one.
            int repeatCount = Math.max(1, Math.round(perimeter / addressTextWidth));
            StringBuilder builder = new StringBuilder(address.length() * repeatCount);
            for (int i = 0; i < repeatCount; i++) {
                builder.append(address);
            }

            ringText = builder.toString();
            characterAdvances = new float[ringText.length()];
            float totalAdvance = 0f;
            for (int i = 0; i < ringText.length(); i++) {
                characterAdvances[i] = paint.measureText(ringText, i, i + 1);
                totalAdvance += characterAdvances[i];
            }
            // Continuing the example, 3 copies measure about 900px, so advances are stretched by
            // 1000/900, roughly 1.11, to close the ring without a seam.
            advanceScale = perimeter / totalAdvance;
            // Length of path covered by one copy after stretching (about 333px here), which is
            // also the scroll loop length.
            addressWidth = perimeter / repeatCount;
            // Size changes alter addressWidth, so the animator is rebuilt with the new range and
            // duration.
            restartScrollAnimator();
        }
    }

    /**
     * Square QR view drawn at the view's width, whose code is assembled into the layer 200ms after
     * the first attach.
     */
    public static class WalletQrCodeView extends View {

        private final QrCodeLayer layer = new QrCodeLayer();

        /**
         * Code still waiting to be assembled; it becomes null once startIntro has consumed it, so
         * the intro happens at most once.
         */
        private QrCodeLayer.Code pendingCode;
        private static final long INTRO_DELAY_MS = 200;

        public WalletQrCodeView(Context context, QrCodeLayer.Code code) {
            super(context);
            layer.setColor(0xFF000000);
            pendingCode = code;
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (pendingCode != null) {
                // A later attach does nothing, because pendingCode is already null by then.
                postDelayed(startIntro, INTRO_DELAY_MS);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Drops the delayed start and runs it immediately instead, so a view detached within
            // the 200ms still ends up with its code assembled.
            removeCallbacks(startIntro);
            startIntro.run();
        }

        private final Runnable startIntro = () -> {
            // Guard that makes the runnable a one-shot, even though it can be reached from both
            // the delayed post and onDetachedFromWindow.
            if (pendingCode == null) return;
            layer.assemble(pendingCode);
            layer.setBuildOverride(0f);
            pendingCode = null;
            invalidate();
        };

        @Override
        public void onDraw(Canvas canvas) {
            layer.draw(canvas, 0, 0, getWidth());
            // Keeps requesting frames only while the layer reports an animation in progress, so a
            // static code stops redrawing.
            if (layer.isAnimating()) {
                invalidate();
            }
        }
    }
}
