/*
 * Builds parts of a wallet screen: a container that chains nested scrolling between the fragment's
 * main list and an inner history list, a gradient sheet background with rounded top corners, a QR
 * card that flips to show the address, and a text span whose color can change. WalletNestedLayout
 * reads and writes the fragment's fields. On measure it stores maxCardHeight and asks the card and
 * its shadow to lay out again. It sends touches to giftStickers first, then to headerSnapHelper,
 * and passes leftover scroll between listView and the current history list through scrollList. The
 * forwardingScroll flag stops the nested-scroll callbacks that a forwarded scroll raises from
 * being forwarded again. On the QR card, the copy action runs an outside callback and then flips
 * the card to its address side.
 */
package org.telegram.ui.Wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UpdateAppearance;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.QrShare.QrCodeLayer;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {
    WalletCardComponent card;
    private View cardShadowView;
    private WalletGiftStickers giftStickers;
    private WalletHeaderSnapHelper headerSnapHelper;
    private LinearLayout historyLayout;
    /**
     * Set in WalletNestedLayout.onMeasure to three quarters of the measured height, truncated; for
     * example, a 2000 px height spec stores 1500.
     */
    private int maxCardHeight;

    /**
     * Nested-scroll parent for the fragment's views: it accepts every vertical nested scroll and
     * decides, per event, whether listView or the history list takes the motion first.
     */
    public class WalletNestedLayout extends SizeNotifierFrameLayout implements NestedScrollingParent3 {
        private final NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
        public WalletNestedLayout(Context context) {
            super(context);
        }

        /**
         * True only while scrollList runs, so the nested callbacks that its own scrollBy raises
         * are ignored instead of being forwarded back, which would loop.
         */
        private boolean forwardingScroll;

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the size part of the spec whatever its mode, so an UNSPECIFIED spec with size
            // 0 gives 0.
            int height = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * 0.75f);
            // The card and shadow are asked to lay out again only when the value changes, not on
            // every measure pass.
            if (maxCardHeight != height) {
                maxCardHeight = height;
                if (card != null) {
                    card.requestLayout();
                }
                if (cardShadowView != null) {
                    cardShadowView.requestLayout();
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * The history list counts as pinned when its parent view has reached or passed the top
         * padding of listView. It is false when historyLayout is null or has no View parent.
         */
        private boolean historyPinned() {
            return historyLayout != null
                    && historyLayout.getParent() instanceof View
                    && ((View) historyLayout.getParent()).getTop() <= listView.getPaddingTop();
        }

        /** Прокручивает список на {@code dy} через {@code scrollBy} и возвращает расстояние,
         *  на которое он фактически прокрутился. */
        private int scrollList(RecyclerView list, int dy) {
            // One-element array so the anonymous listener can add to a value that the enclosing
            // method returns.
            final int[] applied = new int[]{0};
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int actualDy) {
                    // Adds up every onScrolled call raised during scrollBy, in case the scroll is
                    // delivered in more than one step.
                    applied[0] += actualDy;
                }
            };
            // Set before scrolling so that onNestedPreScroll and onNestedScroll return at once for
            // the nested events this scroll raises.
            forwardingScroll = true;
            list.addOnScrollListener(listener);
            // The finally block always removes the listener and clears the flag, even if scrollBy
            // throws, so later gestures are not silently ignored.
            try {
                list.scrollBy(0, dy);
            } finally {
                list.removeOnScrollListener(listener);
                forwardingScroll = false;
            }
            // The list may move less than dy at an edge; for example, asking for -50 with 20 px
            // left to the top returns -20, and only that much is reported as consumed.
            return applied[0];
        }

        /**
         * Builds an ACTION_CANCEL event at 0,0 with the current time and delivers it to the snap
         * helper and the child views, ending any gesture they were tracking.
         */
        public void cancelChildTouches() {
            long time = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            if (headerSnapHelper != null) {
                headerSnapHelper.onTouchEvent(cancel);
            }
            // Calls super rather than the overridden dispatchTouchEvent, so giftStickers is not
            // consulted and the snap helper does not get the cancel twice.
            super.dispatchTouchEvent(cancel);
            // The event was obtained from the pool here and is not kept by this method, so it is
            // returned right after dispatch.
            cancel.recycle();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The gift stickers get the first chance at every event; when they claim it, neither
            // the snap helper nor any child sees it.
            if (giftStickers != null && giftStickers.touch(ev)) {
                return true;
            }
            if (headerSnapHelper != null) {
                // The snap helper watches every event that reaches this point, and its result does
                // not affect dispatch.
                headerSnapHelper.onTouchEvent(ev);
            }
            boolean handled = super.dispatchTouchEvent(ev);
            // After children have handled the lift, the snap helper is told the gesture ended.
            // onStopNestedScroll does the same, so one gesture can trigger it twice.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerSnapHelper != null) {
                headerSnapHelper.onNestedScrollStopped();
            }
            return handled;
        }

        @Override
        public int getNestedScrollAxes() {
            return nestedHelper.getNestedScrollAxes();
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            // Only flings that start in the current history list reach the snap helper. Returning
            // true tells that list the fling was consumed, so it does not fling itself.
            if (target == getCurrentHistoryList() && headerSnapHelper != null) {
                return headerSnapHelper.onFling((int) velocityX, (int) velocityY);
            }
            return false;
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // Any vertical nested scroll is accepted from any child, for both touch and fling
            // input.
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target, axes, type);
        }

        // Связывает прокрутку главного списка и списка истории в один жест.
        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Skips events caused by this layout's own scrollList call.
            if (forwardingScroll) return;
            UniversalRecyclerView history = getCurrentHistoryList();
            if (history == null) return;
            // Касание любого из списков прерывает снэп заголовка.
            if (dy != 0 && type == ViewCompat.TYPE_TOUCH
                    && (target == listView || target == history) && headerSnapHelper != null) {
                headerSnapHelper.onUserScroll();
            }
            // A negative dy scrolls content back toward its start. The history list moves first,
            // and consumed[1] holds the amount it actually moved; for example, dy -30 with history
            // moving -30 leaves listView nothing to scroll.
            if (target == listView && dy < 0 && historyPinned()) {
                // История закреплена вверху: прокрутка вниз сначала уходит в неё.
                consumed[1] += scrollList(history, dy);
            } else if (target == history && dy > 0) {
                // Свайп вверх по истории сначала прокручивает главный список.
                consumed[1] += scrollList(listView, dy);
            }
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            nestedHelper.onStopNestedScroll(target, type);
            // Окончание жеста — снэп заголовка.
            if (headerSnapHelper != null) headerSnapHelper.onNestedScrollStopped();
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
            // Only leftover vertical distance is passed on; if the target used the whole scroll,
            // nothing is forwarded.
            if (forwardingScroll || dyUnconsumed == 0) return;
            UniversalRecyclerView history = getCurrentHistoryList();
            if (history == null) return;
            // While history is pinned, leftover scroll of the main list in either direction goes
            // to history.
            if (target == listView && historyPinned()) {
                // Остаток прокрутки главного списка передаётся истории.
                consumed[1] += scrollList(history, dyUnconsumed);
            } else if (target == history && dyUnconsumed < 0) {
                // Остаток прокрутки истории вниз передаётся главному списку.
                consumed[1] += scrollList(listView, dyUnconsumed);
            }
        }

        /**
         * Older overload: it passes a throwaway array because this signature gives the caller no
         * way to read consumption.
         */
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
        }
    }

    /**
     * Fills its bounds with a vertical two-color gradient, clipped to a path whose top corners are
     * rounded and whose bottom corners are square.
     */
    public static class WalletSheetGradientDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        /**
         * Radii run as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
         * the top two corners get 24 dp.
         */
        private final float[] cornerRadii = new float[]{
                AndroidUtilities.dp(24f), AndroidUtilities.dp(24f),
                AndroidUtilities.dp(24f), AndroidUtilities.dp(24f),
                0, 0, 0, 0
        };

        /**
         * Private, so instances can only be created from inside WalletActivity.
         */
        private WalletSheetGradientDrawable() {}

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Draws the path built in onBoundsChange; before bounds are first set the path is
            // empty and nothing is drawn.
            canvas.drawPath(path, paint);
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            rect.set(bounds);
            path.reset();
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            // A new shader is built on every bounds change because the gradient uses absolute y
            // values. With CLAMP, the first 15% of the height is solid first color and everything
            // below 53% is solid second color.
            paint.setShader(new LinearGradient(
                    0, bounds.top, 0, bounds.bottom,
                    new int[]{0xFF088FEE, 0xFF45B8F7},
                    new float[]{0.15f, 0.53f},
                    Shader.TileMode.CLAMP
            ));
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave transparent pixels and
            // alpha can be lowered.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * A ring view sits behind a white card. The card's front face holds the QR code, the logo and
     * the copy button; its back face holds the grouped address, a copied label and a button to
     * return to the QR code.
     */
    public static class WalletQrView extends FrameLayout {
        private final FrameLayout qrCard;
        private final FrameLayout frontFace;
        private final FrameLayout backFace;
        private final TextView copyButton;
        private final TextView showQrButton;
        private ValueAnimator flipAnimator;
        private Runnable onCopyAddressListener;
        private boolean showingAddress;
        private boolean flipInProgress;

        public WalletQrView(Context context, String address) {
            super(context);
            addView(
                new AddressRingView(context, address),
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER)
            );

            qrCard = new FrameLayout(context);
            qrCard.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(20f), Color.WHITE));
            // A large camera distance reduces perspective stretch while the card rotates around
            // its Y axis.
            qrCard.setCameraDistance(AndroidUtilities.dp(8000f));
            addView(
                qrCard,
                LayoutHelper.createFrame(212, 244f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 22f, 0f, 0f)
            );

            frontFace = new FrameLayout(context);
            qrCard.addView(frontFace, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            FrameLayout codeContainer = new FrameLayout(context);
            frontFace.addView(
                codeContainer,
                LayoutHelper.createFrame(164, 164f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 24f, 0f, 0f)
            );

            QrCodeLayer.Code code = createWalletQrCode(address);
            codeContainer.addView(
                new WalletQrCodeView(context, code),
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT)
            );
            // Share of the code's width set aside for a logo; 0 or less means no logo is added.
            float logoShare = QrCodeLayer.logoShare(code);
            if (logoShare > 0f) {
                if (WalletQrDiamond.isStatic(context)) {
                    ImageView logoImage = new ImageView(context);
                    logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    logoImage.setImageResource(R.drawable.mini_gram_72);
                    // With a share of 0.2 the static logo is round(32.8) = 33 dp square; the
                    // animated one below is 1.35 times larger, round(44.28) = 44 dp.
                    int logoSize = Math.round(164 * logoShare);
                    codeContainer.addView(
                        logoImage,
                        LayoutHelper.createFrame(logoSize, logoSize, Gravity.CENTER)
                    );
                } else {
                    int logoSize = Math.round(164 * logoShare * 1.35f);
                    codeContainer.addView(
                        new WalletQrDiamond(context),
                        LayoutHelper.createFrame(logoSize, logoSize, Gravity.CENTER)
                    );
                }
            }

            copyButton = new TextView(context);
            copyButton.setText(LocaleController.getString(R.string.WalletCopyAddress));
            copyButton.setTextColor(0xFF129EEA);
            copyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            copyButton.setGravity(Gravity.CENTER);
            copyButton.setCompoundDrawablePadding(AndroidUtilities.dp(4f));
            copyButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            copyButton.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(12f), 0);
            copyButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(18f),
                0xFFF0F9FE,
                0xFFE2F3FC
            ));
            // Mutated so the color filter does not change other users of the same drawable
            // resource.
            Drawable copyIcon = context.getResources().getDrawable(R.drawable.wallet_copy).mutate();
            copyIcon.setColorFilter(new PorterDuffColorFilter(0xFF129EEA, PorterDuff.Mode.SRC_IN));
            copyIcon.setBounds(0, 0, AndroidUtilities.dp(14f), AndroidUtilities.dp(14f));
            copyButton.setCompoundDrawables(copyIcon, null, null, null);
            ScaleStateListAnimator.apply(copyButton);
            frontFace.addView(
                copyButton,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 202f, 0f, 0f)
            );

            backFace = new FrameLayout(context);
            // The back face stays hidden until the flip passes 90 degrees. Its 180-degree
            // pre-rotation cancels the card's own 180 degrees, so the text reads the right way
            // round.
            backFace.setVisibility(INVISIBLE);
            backFace.setRotationY(180f);
            qrCard.addView(backFace, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            TextView addressText = new TextView(context);
            addressText.setText(createAddressText(address));
            addressText.setTextColor(0xFF000000);
            addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            addressText.setTypeface(getWalletAddressTypeface(context));
            addressText.setGravity(Gravity.CENTER);
            addressText.setIncludeFontPadding(false);
            addressText.setMaxLines(4);
            addressText.setLineSpacing(0f, 1f);

            backFace.addView(
                addressText,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 112f, Gravity.TOP | Gravity.FILL_HORIZONTAL, 8f, 32f, 8f, 0f)
            );
            TextView copiedLabel = new TextView(context);
            copiedLabel.setText(LocaleController.getString(R.string.WalletAddressCopiedShort));
            copiedLabel.setTextColor(0xFF129EEA);
            copiedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            copiedLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            copiedLabel.setGravity(Gravity.CENTER);
            copiedLabel.setCompoundDrawablePadding(AndroidUtilities.dp(3f));
            Drawable copiedIcon = context.getResources().getDrawable(R.drawable.msg_text_check).mutate();
            copiedIcon.setColorFilter(new PorterDuffColorFilter(0xFF129EEA, PorterDuff.Mode.SRC_IN));
            copiedIcon.setBounds(0, 0, AndroidUtilities.dp(16f), AndroidUtilities.dp(16f));
            copiedLabel.setCompoundDrawables(copiedIcon, null, null, null);
            backFace.addView(
                copiedLabel,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 149f, 0f, 0f)
            );
            showQrButton = new TextView(context);
            showQrButton.setText(LocaleController.getString(R.string.WalletShowMyQR));
            showQrButton.setTextColor(0xFF129EEA);
            showQrButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            showQrButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            showQrButton.setGravity(Gravity.CENTER);
            showQrButton.setPadding(AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f), 0);
            showQrButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(18f),
                0xFFF0F9FE,
                0xFFE2F3FC
            ));
            ScaleStateListAnimator.apply(showQrButton);
            backFace.addView(
                showQrButton,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 202f, 0f, 0f)
            );

            // The copy action does nothing while the address is already shown or a flip is
            // running, so the callback fires at most once for each flip to the address.
            OnClickListener copyAction = v -> {
                if (showingAddress || flipInProgress) {
                    return;
                }
                if (onCopyAddressListener != null) {
                    onCopyAddressListener.run();
                }
                setShowingAddress(true);
            };
            // A tap on the code itself also copies, the same as a tap on the button.
            codeContainer.setOnClickListener(copyAction);
            copyButton.setOnClickListener(copyAction);
            showQrButton.setOnClickListener(v -> setShowingAddress(false));
        }

        /**
         * Removes spaces and splits the rest into 4-character groups, joined by spaces with a line
         * break before every third group, and colors odd groups gray. For example, 16 characters
         * ABCDEFGHIJKLMNOP become "ABCD EFGH IJKL", a line break, then "MNOP", with EFGH and MNOP
         * gray. The last group may be shorter, and an empty input gives empty text.
         */
        private static CharSequence createAddressText(String address) {
            String rawAddress = address.replace(" ", "");
            SpannableStringBuilder text = new SpannableStringBuilder();
            int index = 0;
            for (int start = 0; start < rawAddress.length(); index++, start += 4) {
                if (index > 0) {
                    text.append(index % 3 == 0 ? '\n' : ' ');
                }
                int spanStart = text.length();
                int spanEnd = Math.min(start + 4, rawAddress.length());
                text.append(rawAddress, start, spanEnd);
                if ((index & 1) != 0) {
                    text.setSpan(
                        new ForegroundColorSpan(0xFF8E8E93),
                        spanStart,
                        text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
            return text;
        }

        /**
         * Ignores a request for the side already shown and any request made during a flip, so two
         * flips never overlap and rotation always starts from 0 or 180.
         */
        private void setShowingAddress(boolean showAddress) {
            if (showingAddress == showAddress || flipInProgress) {
                return;
            }
            flipInProgress = true;
            showingAddress = showAddress;
            // A hardware layer is used while the card rotates and is dropped when the animation
            // ends.
            qrCard.setLayerType(LAYER_TYPE_HARDWARE, null);
            flipAnimator = ValueAnimator.ofFloat(qrCard.getRotationY(), showAddress ? 180f : 0f);
            flipAnimator.setDuration(420);
            flipAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
            flipAnimator.addUpdateListener(animation -> {
                float rotation = (float) animation.getAnimatedValue();
                qrCard.setRotationY(rotation);
                // The two faces swap visibility when the angle crosses 90 degrees, the point where
                // the card is edge-on.
                boolean reverse = rotation > 90f;
                frontFace.setVisibility(reverse ? INVISIBLE : VISIBLE);
                backFace.setVisibility(reverse ? VISIBLE : INVISIBLE);
            });
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also runs when the animator is cancelled, so the flag is
                    // cleared and further flips are not blocked.
                    flipInProgress = false;
                    flipAnimator = null;
                    qrCard.setLayerType(LAYER_TYPE_NONE, null);
                }
            });
            flipAnimator.start();
        }

        public void setOnCopyAddressListener(Runnable listener) {
            onCopyAddressListener = listener;
        }
    }

    /**
     * Text span whose color can be changed after it is attached. setColor only stores the value;
     * the new color appears the next time the text holding the span is drawn.
     */
    public static class BalanceLabelSpan extends CharacterStyle implements UpdateAppearance {
        private int color;

        private BalanceLabelSpan(int color) {
            this.color = color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(color);
        }
    }
}
