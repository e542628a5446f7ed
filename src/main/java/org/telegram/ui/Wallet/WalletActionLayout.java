/*
 * Renders an outgoing or incoming gram transfer as a tilting card with a diamond, the amount, the
 * peer address, an optional link, a status ribbon and an optional comment, all drawn into a host
 * view's canvas. set() turns the transfer action and its send status into text layouts, ribbon
 * colour and text, and flags such as wasSending and waitingForReceive. draw() then paints every
 * layer each frame from that state plus time-based state: spin, gradient rotation, springs, the
 * backdrop crossfade and the ribbon reveal. onTouchEvent and the diamond drag code share
 * touchCaptured and the press bounce, and can move a GL diamond surface that is added to the host
 * as a child. The host must forward drawing and touch events with the layout's offset. A detach
 * listener cancels the animations and the user-info observer.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.dpf2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedFloat;
import org.telegram.ui.Components.ButtonBounce;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LoadingDrawable;
import org.telegram.ui.Components.Premium.GLIcon.WalletDiamondTextureView;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Components.Text;
import org.telegram.ui.Components.TextStyleSpan;
import org.telegram.ui.Components.spoilers.SpoilerEffect;
import org.telegram.ui.Gifts.GiftSheet;

/**
 * Not a View itself: every drawing, touch and invalidation goes through the host view passed to
 * the constructor, and all coordinates are relative to the layout's top-left corner.
 */
public class WalletActionLayout {
    /**
     * Radians per second that the resting yaw gains from uptime alone, before any sending speed or
     * sent momentum is added.
     */
    private static final float IDLE_SPEED = 0.5961172f;
    /**
     * Time constant, in seconds, of the exponential decay of sentSpinMomentum; it also turns
     * momentum into total extra angle, so a momentum of 18 adds about 18 × 0.75 = 13.5 radians of
     * spin in all.
     */
    private static final float SENT_SPIN_DECAY = 0.75f;
    /**
     * Colour of the link text and the amount's unit text when the card has no profile backdrop; a
     * backdrop supplies its own text_color instead.
     */
    private static final int NAME_COLOR = 0xff5de3ff;
    private static final int CARD_NUMBER_COLOR = 0xff0145d0;
    /**
     * The ribbon sweep starts this many milliseconds after the ribbon becomes fully revealed, then
     * takes RIBBON_HIGHLIGHT_DURATION to cross it.
     */
    private static final long RIBBON_HIGHLIGHT_DELAY = 500;
    private static final long RIBBON_HIGHLIGHT_DURATION = 600;
    /**
     * drawRibbon also compares colours against this value to decide whether the inner stroke
     * should fade in or out.
     */
    private static final int RIBBON_SENT_COLOR = 0xff15be00;

    /**
     * The blurred backdrop is rasterised at this fixed pixel size and stretched over the card,
     * which keeps the blur cost independent of screen density.
     */
    private static final int BACKDROP_BITMAP_SIZE = 96;
    private static final int BACKDROP_BLUR_RADIUS = 16;

    private final View parentView;
    private final Theme.ResourcesProvider resourcesProvider;

    private final Drawable cardDrawable;
    private final RLottieDrawable gramDrawable;
    private WalletDiamondTextureView diamondSurface;
    private LoadingDrawable loadingDrawable;
    /**
     * Alpha of the sending clock; it starts at 1 and drops to 0 at once while the diamond is held
     * for a flight.
     */
    private final AnimatedFloat sendingClockReveal;
    private final GiftSheet.RibbonDrawable ribbon;
    private final AnimatedFloat ribbonRevealAnimation;
    private final AnimatedFloat ribbonColorAnimation;
    /**
     * The three ribbon colours: the blended colour drawn last frame, and the two ends of the
     * running colour animation; ribbonColorTo of 0 means no colour has been set yet.
     */
    private int ribbonColorCurrent;
    private int ribbonColorFrom;
    private int ribbonColorTo;
    private boolean ribbonFailed;

    /**
     * landingPress stays at 0 at rest and oscillates around 0 after playLanding, squashing and
     * shifting the card.
     */
    private SpringAnimation landingSpring;
    private float landingPress;
    /**
     * sentScale multiplies both card scales; it dips below 1 and springs back after a send or
     * receive.
     */
    private SpringAnimation sentSpring;
    private float sentScale = 1f;
    private final ButtonBounce bounce;
    /**
     * Progress from the previous backdrop (cardBackdropFrom) to the current one; 1 means no
     * crossfade is running.
     */
    private final AnimatedFloat cardBackdropAnimation;

    private final RectF cardRect = new RectF();
    private final RectF loadingRect = new RectF();
    private final Path loadingPath = new Path();
    private final Path cardClip = new Path();
    private final WalletSendParticles sentParticles = new WalletSendParticles();
    /**
     * Spin state advanced by getDiamondRestingYaw: spinUpdated is the last uptime sample (0 means
     * none yet), spinOffset is the accumulated extra angle, and spinSpeed eases toward the sending
     * speed.
     */
    private long spinUpdated;
    private float spinOffset;
    private float spinSpeed;
    private float sentSpinMomentum;
    /**
     * Shared tilt source; its x and y shift and rotate the card gradient and nudge the diamond's
     * resting yaw and pitch.
     */
    private final WalletCardMotion cardMotion;
    /**
     * Diamond rectangle from the last draw, in layout coordinates; diamond hit tests use it.
     */
    private final Rect diamondBounds = new Rect();

    /**
     * Id of the pointer dragging the diamond, or -1 when no drag is in progress.
     */
    private int diamondPointer = -1;
    private float diamondX;
    private float diamondY;
    private float diamondYaw;
    private float diamondPitch;
    /**
     * 1 at rest and 3 while grabbed; values in between move the diamond from its top position
     * toward the card centre.
     */
    private float diamondScale = 1f;
    private boolean diamondReturning;
    private ValueAnimator diamondReturn;
    private SpringAnimation diamondSpring;
    /**
     * True while the diamond is shown elsewhere during a flight; both the Lottie copy and the GL
     * surface are hidden.
     */
    private boolean diamondHeldForFlight;

    /**
     * Set for incoming transfers that replace a wallet card message; the ribbon stays hidden until
     * playReceiveAnimation consumes this flag.
     */
    private boolean waitingForReceive;
    /**
     * Position of this layout inside the host view, added to the diamond surface translation
     * because the surface is a child of the host rather than drawn into the card canvas.
     */
    private float surfaceOriginX;
    private float surfaceOriginY;
    private ValueAnimator receiveAnimator;
    private Runnable onReceiveAnimationEnd;

    private final Paint ribbonHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long ribbonHighlightStarted;
    private boolean ribbonHighlightPending;
    private final Paint sendingClockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once an encrypted-preparing comment has been tapped and its plain text shown; reset by
     * each set().
     */
    private boolean preparingCommentRevealed;
    /**
     * Whether the last set() was in the sending state; it drives spin speed, gradient rotation,
     * hiding the ribbon and whether highlights may start.
     */
    private boolean wasSending;
    private long sendingGradientUpdated;
    private float sendingGradientRotation;
    private final Path ribbonInnerStrokePath = new Path();
    private final Paint ribbonInnerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix backdropShaderMatrix = new Matrix();
    /**
     * Read by unitColorSpan while drawing, so the unit text follows the backdrop crossfade without
     * rebuilding the amount layout.
     */
    private int textColor = NAME_COLOR;

    private TLRPC.TL_messageActionGramTransfer action;
    /**
     * Applied through CharacterStyle.wrap so that one style object can colour two separate ranges
     * of the same spannable.
     */
    private final CharacterStyle unitColorSpan = new CharacterStyle() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(textColor);
        }
    };
    private Text amountText;
    private Text addressText;
    private Text peerLinkText;
    private Text commentText;
    private boolean out;

    private boolean surfaceEnabled;
    private boolean surfaceFailed;
    /**
     * True while a gesture that started inside the card or the comment spoiler is still being
     * tracked.
     */
    private boolean touchCaptured;
    private Runnable onClick;

    private long cardUserId;
    private TL_stars.starGiftAttributeBackdrop cardBackdrop;
    /**
     * Account of the card owner, or -1; observingAccount is the account whose NotificationCenter
     * currently holds userInfoObserver, or -1 when none does.
     */
    private int cardAccount = -1;
    private int observingAccount = -1;
    /**
     * Backdrop faded out during a crossfade; its shader stays in cardBackdropFromPaint until the
     * next change.
     */
    private TL_stars.starGiftAttributeBackdrop cardBackdropFrom;
    private final Paint cardBackdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cardBackdropFromPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean gramAnimationStarted;
    /**
     * Start time of a one-shot border shimmer from animateHighlight; 0 means no shimmer owns the
     * loading drawable.
     */
    private long highlightShimmerStarted;
    private boolean highlightShimmerDisappearing;
    private final NotificationCenter.NotificationCenterDelegate userInfoObserver;
    /**
     * Spoiler effects are recycled through this pool whenever the comment is rebuilt or revealed,
     * instead of being allocated anew.
     */
    private final Stack<SpoilerEffect> commentSpoilersPool = new Stack<>();
    private final ArrayList<SpoilerEffect> commentSpoilers = new ArrayList<>();
    private boolean spoilersSuppressed;

    public WalletActionLayout(View parentView) {
        this(parentView, null);
    }

    /**
     * Builds the drawables, paints and animations once; the card's content arrives later through
     * set(), setCardUser() and setSurfaceEnabled().
     */
    public WalletActionLayout(View parentView, Theme.ResourcesProvider resourcesProvider) {
        this.parentView = parentView;
        this.resourcesProvider = resourcesProvider;
        // mutate() gives this card its own drawable state, so changing its bounds does not affect
        // other users of the same resource.
        cardDrawable = parentView.getResources().getDrawable(R.drawable.wallet_action_card_gradient).mutate();
        cardMotion = WalletCardMotion.get(parentView.getContext());
        gramDrawable = new RLottieDrawable(R.raw.wallet_diamond_white, dp(42), dp(42), false, null);
        gramDrawable.setMasterParent(parentView);
        // Auto-repeat 0 plays the Lottie diamond once per start; draw() and playReceiveAnimation
        // restart it from frame 0.
        gramDrawable.setAutoRepeat(0);
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Resumes the GL surface only if the surface is currently enabled, and
                // re-registers the user-info observer now that the view is attached.
                if (diamondSurface != null) {
                    diamondSurface.setPaused(!surfaceEnabled || surfaceFailed);
                }
                updateUserInfoObserver();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Detaching ends every running animation first, so that a later reattach starts
                // from rest; finishReceiveAnimation still posts its end callback.
                finishReceiveAnimation();
                resetRibbonHighlight();
                resetDiamond();
                resetSentBounce();
                resetLanding();
                cardMotion.detach(parentView);
                // The view still counts as attached during this callback, so the observer is
                // removed directly; reattaching registers it again.
                if (observingAccount >= 0) {
                    NotificationCenter.getInstance(observingAccount).removeObserver(userInfoObserver, NotificationCenter.userInfoDidLoad);
                    observingAccount = -1;
                }
                if (diamondSurface != null) {
                    diamondSurface.setPaused(true);
                }
                gramDrawable.stop();
                gramAnimationStarted = false;
            }
        });
        sendingClockPaint.setColor(0xff66e6ff);
        sendingClockPaint.setStyle(Paint.Style.STROKE);
        sendingClockPaint.setStrokeWidth(dpf2(1));
        // Starts fully shown with a 180 ms ease-out; the two ribbon animations below use 320 ms.
        sendingClockReveal = new AnimatedFloat(1f, parentView::invalidate, 0, 180, CubicBezierInterpolator.EASE_OUT_QUINT);
        ribbonRevealAnimation = new AnimatedFloat(parentView::invalidate, 0, 320, CubicBezierInterpolator.EASE_OUT_QUINT);
        ribbonColorAnimation = new AnimatedFloat(parentView::invalidate, 0, 320, CubicBezierInterpolator.EASE_OUT_QUINT);
        // Ribbon text animations call invalidateSelf, which is forwarded to the host view that
        // actually draws the ribbon.
        ribbon = new GiftSheet.RibbonDrawable(parentView, 1f) {
            @Override
            public void invalidateSelf() {
                super.invalidateSelf();
                parentView.invalidate();
            }
        };
        ribbon.setTextColor(Color.WHITE);
        // The ribbon outline is filled once and reused to clip both the green inner stroke and the
        // highlight sweep.
        GiftSheet.RibbonDrawable.fillRibbonPath(ribbonInnerStrokePath, 1f, false);
        ribbonInnerStrokePaint.setStyle(Paint.Style.STROKE);
        ribbonInnerStrokePaint.setStrokeWidth(dpf2(4));
        ribbonInnerStrokePaint.setPathEffect(new CornerPathEffect(dp(2.33f)));
        ribbonInnerStrokePaint.setShader(new LinearGradient(0, 0, dp(48), dp(48), new int[]{0x00ffffff, Theme.multAlpha(0xffffffff, 0.35f), 0x00ffffff}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        ribbonHighlightPaint.setShader(new LinearGradient(-dp(10), 0, dp(10), 0, new int[]{0x00ffffff, 0x80ffffff, 0x00ffffff}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        bounce = new ButtonBounce(parentView);
        // Press scaling changes pixels outside the host view's own bounds, so the host's parent is
        // invalidated as well.
        bounce.setAdditionalInvalidate(this::invalidateCardBackground);
        cardBackdropAnimation = new AnimatedFloat(1f, parentView::invalidate, 0, 400, CubicBezierInterpolator.EASE_OUT_QUINT);
        // Reacts only to a full-user load for the card's current account and user, where args[0]
        // is the user id and args[1] the UserFull; the new backdrop is crossfaded in.
        userInfoObserver = (id, account, args) -> {
            if (id != NotificationCenter.userInfoDidLoad || account != cardAccount || cardUserId == 0 || args.length <= 1 || !(args[0] instanceof Long) || (long) args[0] != cardUserId) {
                return;
            }
            setCardBackdrop(getCardBackdrop((TLRPC.UserFull) args[1]), true);
        };
    }

    /**
     * A single spring is created on first use and then retargeted, so repeated grabs and releases
     * keep the current value and velocity; resetDiamond clears it so the next one starts from 1.
     */
    private void animateDiamondScale(float target) {
        if (diamondSpring == null) {
            diamondSpring = new SpringAnimation(new FloatValueHolder(diamondScale))
                .setSpring(new SpringForce(target).setDampingRatio(0.55f).setStiffness(280f));
            diamondSpring.setMinimumVisibleChange(0.001f);
            diamondSpring.addUpdateListener((animation, value, velocity) -> {
                diamondScale = value;
                parentView.invalidate();
            });
        }
        diamondSpring.animateToFinalPosition(target);
    }

    /**
     * A fresh spring starts at the current sentScale with a velocity of -3, so the card first
     * shrinks and then settles back to 1; the haptic tick is skipped when the host is not shown.
     */
    private void animateSentBounce() {
        if (parentView.isShown()) {
            AndroidUtilities.vibrateCursor(parentView);
        }
        if (sentSpring != null) {
            sentSpring.cancel();
        }
        sentSpring = new SpringAnimation(new FloatValueHolder(sentScale))
            .setSpring(new SpringForce(1f).setDampingRatio(0.55f).setStiffness(280f));
        sentSpring.setMinimumVisibleChange(0.001f);
        sentSpring.setStartVelocity(-3f);
        sentSpring.addUpdateListener((animation, value, velocity) -> {
            sentScale = value;
            invalidateCard();
        });
        sentSpring.start();
    }

    /**
     * Returns the first backdrop attribute of the user's card gift, or null when any link in the
     * chain from user to attributes is missing.
     */
    private static TL_stars.starGiftAttributeBackdrop getCardBackdrop(TLRPC.UserFull userInfo) {
        if (userInfo == null || userInfo.wallet_card == null || userInfo.wallet_card.bg_nft_item == null || userInfo.wallet_card.bg_nft_item.gift == null || userInfo.wallet_card.bg_nft_item.gift.attributes == null) {
            return null;
        }
        for (TL_stars.StarGiftAttribute attribute : userInfo.wallet_card.bg_nft_item.gift.attributes) {
            if (attribute instanceof TL_stars.starGiftAttributeBackdrop) {
                return (TL_stars.starGiftAttributeBackdrop) attribute;
            }
        }
        return null;
    }

    /**
     * Null-safe comparison by colour values: two different objects with the same four colours
     * count as equal, so a reloaded user does not trigger a new crossfade.
     */
    private static boolean sameBackdrop(TL_stars.starGiftAttributeBackdrop a, TL_stars.starGiftAttributeBackdrop b) {
        return a == null || b == null ? a == b : a.center_color == b.center_color && a.edge_color == b.edge_color && a.pattern_color == b.pattern_color && a.text_color == b.text_color;
    }

    /**
     * An equal backdrop only ends a running crossfade when animation is not wanted. Otherwise an
     * animated change keeps the old shader in the "from" paint and restarts progress at 0, and a
     * plain change jumps straight to 1.
     */
    private void setCardBackdrop(TL_stars.starGiftAttributeBackdrop backdrop, boolean animated) {
        if (sameBackdrop(cardBackdrop, backdrop)) {
            if (!animated && cardBackdropAnimation.get() < 1) {
                cardBackdropFrom = null;
                cardBackdropFromPaint.setShader(null);
                cardBackdropAnimation.force(1);
            }
            return;
        }
        if (animated) {
            cardBackdropFrom = cardBackdrop;
            // The same Shader object is moved to the "from" paint; the current paint gets a new
            // shader below, so the two never share one.
            cardBackdropFromPaint.setShader(cardBackdropPaint.getShader());
            cardBackdropAnimation.force(0);
        } else {
            cardBackdropFrom = null;
            cardBackdropFromPaint.setShader(null);
            cardBackdropAnimation.force(1);
        }
        cardBackdrop = backdrop;
        cardBackdropPaint.setShader(backdrop == null ? null : createBackdropShader(backdrop));
        invalidateCard();
    }

    /**
     * Blends two fixed blues with the backdrop's centre and edge colours into a four-lobed sweep
     * gradient. Low-class devices use that gradient directly; on other devices it is rasterised
     * into a small bitmap, blurred, and returned as a bitmap shader that drawBackdrop stretches
     * over the card.
     */
    private static Shader createBackdropShader(TL_stars.starGiftAttributeBackdrop backdrop) {
        int darkColor = 0xff088fee;
        int lightColor = 0xff16abf9;
        int darkColorSurface = WalletGiftPalette.surface(darkColor, backdrop.center_color, backdrop.edge_color);
        int lightColorSurface = WalletGiftPalette.surface(lightColor, backdrop.center_color, backdrop.edge_color);
        Shader gradient = new SweepGradient(0, 0,
            new int[]{darkColorSurface, lightColorSurface, darkColorSurface, lightColorSurface, darkColorSurface},
            new float[]{0f, 0.25f, 0.5f, 0.75f, 1f}
        );
        if (SharedConfig.getDevicePerformanceClass() == SharedConfig.PERFORMANCE_CLASS_LOW) {
            return gradient;
        }
        Bitmap bitmap = Bitmap.createBitmap(BACKDROP_BITMAP_SIZE, BACKDROP_BITMAP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(gradient);
        // A sweep gradient turns around (0, 0), so translating by half the bitmap puts its centre
        // in the middle of the bitmap.
        bitmapCanvas.translate(BACKDROP_BITMAP_SIZE / 2f, BACKDROP_BITMAP_SIZE / 2f);
        bitmapCanvas.drawPaint(paint);
        Utilities.stackBlurBitmap(bitmap, BACKDROP_BLUR_RADIUS);
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * Observes only while attached and with a user set. Switching accounts removes the old
     * registration before adding the new one, and an unchanged target returns early, so repeated
     * calls are cheap.
     */
    private void updateUserInfoObserver() {
        final int account = parentView.isAttachedToWindow() && cardUserId != 0 ? cardAccount : -1;
        if (account == observingAccount) {
            return;
        }
        if (observingAccount >= 0) {
            NotificationCenter.getInstance(observingAccount).removeObserver(userInfoObserver, NotificationCenter.userInfoDidLoad);
        }
        observingAccount = account;
        if (observingAccount >= 0) {
            NotificationCenter.getInstance(observingAccount).addWeakObserver(userInfoObserver, NotificationCenter.userInfoDidLoad);
        }
    }

    /**
     * Shorthand overloads fill in no link, status 0 and an actionChanged flag that is true when
     * the action object differs from the current one.
     */
    public void set(boolean out, TLRPC.TL_messageActionGramTransfer action) {
        set(out, action, null);
    }

    public void set(boolean out, TLRPC.TL_messageActionGramTransfer action, String link) {
        set(out, action, link, 0);
    }

    public void set(boolean out, TLRPC.TL_messageActionGramTransfer action, String link, int cardUpdatedMessagesType) {
        set(out, action, link, cardUpdatedMessagesType, this.action != action);
    }

    public void set(boolean out, TLRPC.TL_messageActionGramTransfer action, String link, int cardUpdatedMessagesType, boolean actionChanged) {
        set(out, action, link, cardUpdatedMessagesType, actionChanged, false);
    }

    /**
     * cardUpdatedMessagesType 1 means sending and 2 means failed, both only for outgoing
     * transfers; any other value shows the final state. A status change on the same action is
     * animated (bounce, ribbon colour), while a new action resets all motion first.
     */
    public void set(boolean out, TLRPC.TL_messageActionGramTransfer action, String link, int cardUpdatedMessagesType, boolean actionChanged, boolean replacesWalletCardMessage) {
        // A different action means a different message in this reused layout, so running
        // animations and spin state from the previous one must not carry over.
        if (actionChanged) {
            finishReceiveAnimation();
            resetRibbonHighlight();
            wasSending = false;
            resetDiamond();
            resetSentBounce();
            resetLanding();
            sendingGradientRotation = 0f;
            sendingGradientUpdated = 0;
            gramDrawable.stop();
            gramAnimationStarted = false;
        }
        this.out = out;
        this.action = action;
        // An incoming transfer that replaces a wallet card message keeps its ribbon hidden until
        // playReceiveAnimation runs.
        waitingForReceive = !out && replacesWalletCardMessage;
        if (waitingForReceive) {
            forceRibbonReveal(0f);
        } else if (actionChanged) {
            forceRibbonReveal(1f);
        }
        preparingCommentRevealed = false;
        final boolean failed = out && cardUpdatedMessagesType == 2;
        final boolean sending = out && cardUpdatedMessagesType == 1;
        // Sending followed by a final status is the moment of delivery. The resting-yaw call moves
        // spinUpdated to now before the momentum is set, so the next spin update does not apply
        // that momentum to time that passed earlier.
        if (wasSending && out && cardUpdatedMessagesType == 0) {
            animateSentBounce();
            getDiamondRestingYaw();
            sentSpinMomentum = 18f;
            sentParticles.sent(0f, 0f);
            parentView.invalidate();
        }
        // The clock start time is recorded only on entering the sending state, so repeated sending
        // updates do not reset the clock hands.
        if (sending) {
            if (!wasSending) {
                sendingClockStarted = SystemClock.elapsedRealtime();
            }
            forceRibbonReveal(0f);
        } else if (failed) {
            forceRibbonReveal(1f);
        }
        // Rotation gathered up to now is banked while wasSending still holds the old state;
        // sendingGradientUpdated is then set to 0 when not sending, which freezes the gradient at
        // its current angle.
        updateSendingGradient();
        wasSending = sending;
        sendingGradientUpdated = sending ? SystemClock.elapsedRealtime() : 0;
        // While sending, the loading border runs continuously and a border that is fading out is
        // restarted. When sending ends, it fades out unless a highlight shimmer currently owns the
        // drawable.
        if (sending) {
            ensureLoadingDrawable();
            loadingDrawable.setSingleCycleDuration(0);
            if (loadingDrawable.isDisappearing() || loadingDrawable.isDisappeared()) {
                loadingDrawable.reset();
                loadingDrawable.resetDisappear();
            }
            parentView.invalidate();
        } else if (loadingDrawable != null && highlightShimmerStarted == 0 && !loadingDrawable.isDisappearing() && !loadingDrawable.isDisappeared()) {
            loadingDrawable.disappear();
            parentView.invalidate();
        }
        // Failed shows the theme's bold red, a sent outgoing transfer the fixed green, and an
        // incoming one a fixed blue.
        final int ribbonColor =
            failed ? Theme.getColor(Theme.key_text_RedBold, resourcesProvider) :
            out ? RIBBON_SENT_COLOR :
            0xff4bb9fe;
        ribbonFailed = failed;
        // The first colour is applied directly. A later change animates from the colour that was
        // actually drawn last, so an interrupted animation continues without a jump.
        if (ribbonColorTo == 0) {
            ribbonColorCurrent = ribbonColorTo = ribbonColorFrom = ribbonColor;
        } else if (ribbonColor != ribbonColorTo) {
            ribbonColorFrom = ribbonColorCurrent;
            ribbonColorTo = ribbonColor;
            ribbonColorAnimation.force(0);
            parentView.invalidate();
        }
        final String ribbonText =
            failed ? LocaleController.getString(R.string.WalletTransferStatusFailed) :
            out ? LocaleController.getString(R.string.WalletTransferStatusSent) :
            LocaleController.getString(R.string.WalletTransferStatusReceived);
        // While sending the ribbon is hidden, so the text is replaced without animation.
        if (sending) {
            ribbon.setText(10, ribbonText, true);
        } else {
            ribbon.setTextAnimated(10, ribbonText, true);
        }

        // Scaled spans from the formatter are removed and a sign is prepended; everything from the
        // first '.' to the end is then shrunk to 75%, so in "+12.5" only ".5" is smaller.
        SpannableStringBuilder amountSpannable = GramWallet.formatGramsScaled(Math.abs(action.amount), 0.75f);
        RelativeSizeSpan[] spans = amountSpannable.getSpans(0, amountSpannable.length(), RelativeSizeSpan.class);
        for (RelativeSizeSpan span : spans) {
            amountSpannable.removeSpan(span);
        }
        amountSpannable.insert(0, out ? "–" : "+");
        int poinIndex = amountSpannable.toString().indexOf('.');
        if (poinIndex >= 0) {
            amountSpannable.setSpan(new RelativeSizeSpan(0.75f), poinIndex, amountSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A marker span covers the number so its range can be found again after the unit is added
        // around it; text before and after the number then gets the unit colour.
        Object unit = new Object();
        amountSpannable.setSpan(unit, 0, amountSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountSpannable = new SpannableStringBuilder(GramWallet.formatGramsWithUnit(amountSpannable));
        final int unitStart = amountSpannable.getSpanStart(unit);
        final int unitEnd = amountSpannable.getSpanEnd(unit);
        amountSpannable.removeSpan(unit);
        if (unitStart > 0) {
            amountSpannable.setSpan(CharacterStyle.wrap(unitColorSpan), 0, unitStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unitEnd >= 0 && unitEnd < amountSpannable.length()) {
            amountSpannable.setSpan(CharacterStyle.wrap(unitColorSpan), unitEnd, amountSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        amountText = new Text(amountSpannable, 16f, AndroidUtilities.bold());

        // Uppercasing with Locale.US avoids locale-specific case rules; the address is then
        // grouped for the card and laid out on at most two lines.
        String address = action.peer_address.toUpperCase(Locale.US);
        address = WalletCardComponent.formatCardAddress(WalletCardComponent.formatAddress(address));
        addressText = new Text("", 9.3f, AndroidUtilities.getTypeface("fonts/rmono.ttf")).multiline(2);
        addressText.setText(address);
        if (TextUtils.isEmpty(link)) {
            peerLinkText = null;
        } else {
            // The link is uppercased, its newlines are replaced, and it is cut with an ellipsis to
            // the card width minus 24dp, so it stays on one line.
            peerLinkText = new Text("", 10f, Typeface.create(AndroidUtilities.getTypeface("fonts/rmono.ttf"), Typeface.BOLD));
            peerLinkText.setText(TextUtils.ellipsize(AndroidUtilities.replaceNewLines(link.toUpperCase(Locale.US)), peerLinkText.paint, getWidth() - dp(24), TextUtils.TruncateAt.END));
        }
        // Spoilers from the previous comment go back to the pool before the comment is rebuilt or
        // dropped.
        commentSpoilersPool.addAll(commentSpoilers);
        commentSpoilers.clear();
        if (TextUtils.isEmpty(action.comment)) {
            commentText = null;
        } else {
            // Centred, with no line limit and at most 184dp wide; getHeight() grows with its
            // height.
            commentText = new Text("", 12f).multiline(Integer.MAX_VALUE).align(Layout.Alignment.ALIGN_CENTER).setMaxWidth(dp(184));
            if (action.comment_encrypted || action.comment_encrypted_preparing) {
                // encrypted comments are shown as a spoiler over placeholder text
                SpannableStringBuilder spoilerText = new SpannableStringBuilder("a".repeat(25));
                TextStyleSpan.TextStyleRun run = new TextStyleSpan.TextStyleRun();
                run.flags |= TextStyleSpan.FLAG_STYLE_SPOILER;
                spoilerText.setSpan(new TextStyleSpan(run), 0, spoilerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentText.setText(spoilerText);
                // addSpoilers takes effects from the pool and fills commentSpoilers, which draw()
                // and the touch hit test then use.
                SpoilerEffect.addSpoilers(parentView, commentText.getLayout(), commentSpoilersPool, commentSpoilers);
                // New spoiler effects take on the current suppression state.
                setSpoilersSuppressed(spoilersSuppressed);
            } else {
                commentText.setText(Emoji.replaceEmoji(action.comment, commentText.paint.getFontMetricsInt(), false));
            }
        }
    }

    /**
     * One-shot border shimmer. It is ignored while sending, because the border is already
     * animating, and while an earlier shimmer is still visible; draw() starts its fade-out 600 ms
     * after it starts.
     */
    public void animateHighlight() {
        if (wasSending) {
            return;
        }
        if (highlightShimmerStarted != 0 && loadingDrawable != null && !loadingDrawable.isDisappeared()) {
            return;
        }
        ensureLoadingDrawable();
        loadingDrawable.setSingleCycleDuration(600);
        loadingDrawable.reset();
        loadingDrawable.resetDisappear();
        highlightShimmerStarted = SystemClock.elapsedRealtime();
        highlightShimmerDisappearing = false;
        parentView.invalidate();
    }

    /**
     * Created lazily and shared by the sending border and the highlight shimmer. The subclass also
     * draws the address through the border's gradient, so the card number glints along with the
     * stroke.
     */
    private void ensureLoadingDrawable() {
        if (loadingDrawable != null) {
            return;
        }
        loadingDrawable = new LoadingDrawable(resourcesProvider) {
            private final Paint numberGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            {
                numberGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }

            @Override
            public void drawContent(Canvas canvas, Path path) {
                super.drawContent(canvas, path);
                if (addressText == null) {
                    return;
                }
                // The layer is limited to the card. SRC_IN keeps the gradient only where address
                // pixels were just drawn, and the address is placed where draw() puts it.
                canvas.saveLayer(cardRect, null);
                addressText.draw(
                    canvas,
                    (WalletActionLayout.this.getWidth() - addressText.getWidth()) / 2f,
                    cardRect.bottom - dp(7) - addressText.getHeight(),
                    0xffffffff,
                    1f
                );
                numberGradientPaint.setShader(strokePaint.getShader());
                canvas.drawRect(cardRect, numberGradientPaint);
                canvas.restore();
            }

            // The drawable is not attached to a view, so its invalidations are forwarded to the
            // host.
            @Override
            public void invalidateSelf() {
                super.invalidateSelf();
                parentView.invalidate();
            }
        };
        loadingDrawable.setColors(
            4969977,
            Theme.multAlpha(-11807239, 0.125f),
            4969977,
            Theme.multAlpha(-11807239, 0.75f)
        );
        loadingDrawable.strokePaint.setStrokeWidth(dpf2(2));
        loadingDrawable.setGradientScale(2f);
        // loadingPath is rebuilt in draw() every frame, inset by half the stroke width.
        loadingDrawable.usePath(loadingPath);
        loadingDrawable.setAppearByGradient(true);
    }

    public void setOnClickListener(Runnable onClick) {
        this.onClick = onClick;
    }

    /**
     * The GL diamond is created at most once, and only when the host is a ViewGroup, the device is
     * not low-performance class and the device reports OpenGL ES 3.0 or higher. A render error
     * sets surfaceFailed for good, which hides the surface and blocks re-creation; the Lottie
     * diamond is then drawn instead.
     */
    public void setSurfaceEnabled(boolean enabled) {
        surfaceEnabled = enabled;
        if (enabled && diamondSurface == null && !surfaceFailed && parentView instanceof ViewGroup && SharedConfig.getDevicePerformanceClass() != SharedConfig.PERFORMANCE_CLASS_LOW) {
            final ActivityManager activityManager = (ActivityManager) parentView.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 means
            // version 3.0.
            if (activityManager != null && activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000) {
                diamondSurface = new WalletDiamondTextureView(parentView.getContext(), this::updateDiamondPose) {
                    @Override
                    public void onRenderError() {
                        surfaceFailed = true;
                        setPaused(true);
                        setVisibility(View.GONE);
                        parentView.invalidate();
                    }
                };
                ((ViewGroup) parentView).addView(diamondSurface, new ViewGroup.LayoutParams(dp(42), dp(42)));
            }
        }
        if (diamondSurface != null) {
            diamondSurface.setVisibility(surfaceEnabled && !surfaceFailed ? View.VISIBLE : View.GONE);
            diamondSurface.setPaused(!surfaceEnabled || surfaceFailed);
        }
        // Disabling ends a receive animation and returns the diamond to rest, so no drag or scale
        // is left on a hidden surface.
        if (!enabled) {
            finishReceiveAnimation();
            resetDiamond();
        }
    }

    /**
     * Offset of this layout within the host view; draw() adds it to the surface translation.
     */
    public void setSurfaceOrigin(float x, float y) {
        surfaceOriginX = x;
        surfaceOriginY = y;
    }

    public void setSpoilersSuppressed(boolean suppressed) {
        spoilersSuppressed = suppressed;
        for (SpoilerEffect spoiler : commentSpoilers) {
            spoiler.setSuppressUpdates(suppressed);
        }
    }

    public View getDiamondSurface() {
        return diamondSurface;
    }

    /**
     * Registers the observer before reading the cache, so a full user that loads later still
     * updates the backdrop. A missing cached user triggers a load, and user id 0 clears the
     * backdrop.
     */
    public void setCardUser(int account, long userId, boolean animated) {
        cardAccount = account;
        cardUserId = userId;
        updateUserInfoObserver();
        TLRPC.UserFull userInfo = null;
        if (userId != 0) {
            MessagesController messagesController = MessagesController.getInstance(account);
            userInfo = messagesController.getUserFull(userId);
            if (userInfo == null) {
                messagesController.loadFullUser(messagesController.getUser(userId), 0, false);
            }
        }
        setCardBackdrop(getCardBackdrop(userInfo), animated);
    }

    /**
     * The spring rests at 0 and gets a start velocity of velocity × 0.04, clamped to 20–36; for
     * example 700 gives 28, and 200 is raised to 20. The resulting oscillation of landingPress
     * squashes and lowers the card.
     */
    public void playLanding(float velocity) {
        resetLanding();
        landingSpring = new SpringAnimation(new FloatValueHolder(0f))
            .setSpring(new SpringForce(0).setDampingRatio(0.65f).setStiffness(200));
        landingSpring.setMinimumVisibleChange(0.001f);
        landingSpring.setStartVelocity(Math.max(20f, Math.min(36f, velocity * 0.04f)));
        landingSpring.addUpdateListener((animation, value, startVelocity) -> {
            landingPress = value;
            invalidateCard();
        });
        landingSpring.start();
    }

    /**
     * Runs only once per waiting state, and returns false if nothing is waiting or an animation is
     * already running. It fires the same bounce, spin and particles as a send, restarts the Lottie
     * diamond, and turns the gradient 240° over 2.4 s.
     */
    public boolean playReceiveAnimation(Runnable endCallback) {
        if (!waitingForReceive || receiveAnimator != null) {
            return false;
        }
        waitingForReceive = false;
        onReceiveAnimationEnd = endCallback;
        forceRibbonReveal(0f);
        animateSentBounce();
        getDiamondRestingYaw();
        sentSpinMomentum = 18f;
        sentParticles.sent(0f, 0f);
        gramDrawable.setProgress(0f);
        gramDrawable.start();
        gramAnimationStarted = true;
        final float from = sendingGradientRotation;
        receiveAnimator = ValueAnimator.ofFloat(0f, 1f);
        receiveAnimator.setDuration(2400);
        receiveAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        receiveAnimator.addUpdateListener(animation -> {
            // Rotation starts from the current angle, so the receive turn continues any earlier
            // sending rotation without a jump.
            sendingGradientRotation = (from + (float) animation.getAnimatedValue() * 240f) % 360f;
            parentView.invalidate();
        });
        receiveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishReceiveAnimation();
            }
        });
        receiveAnimator.start();
        parentView.invalidate();
        return true;
    }

    /**
     * Idempotent: only the first call after start does anything. Listeners are removed before
     * cancel because cancel delivers onAnimationEnd, which would call this method again.
     */
    private void finishReceiveAnimation() {
        ValueAnimator animator = receiveAnimator;
        if (animator == null) {
            return;
        }
        receiveAnimator = null;
        animator.removeAllListeners();
        animator.cancel();
        // A ribbon reveal cut short would otherwise trigger the highlight sweep once forced to
        // full; clearing the pending state skips it.
        if (ribbonRevealAnimation.isInProgress()) {
            resetRibbonHighlight();
        }
        ribbonRevealAnimation.force(1);
        sentSpinMomentum = 0f;
        sentParticles.clear();
        Runnable endCallback = onReceiveAnimationEnd;
        onReceiveAnimationEnd = null;
        parentView.invalidate();
        if (endCallback != null) {
            // The callback is posted instead of run directly, so it never runs inside draw, detach
            // or set().
            AndroidUtilities.runOnUIThread(endCallback, 1);
        }
    }

    /**
     * Hides the clock at once while holding. When the diamond returns while still sending, the
     * clock restarts from zero and fades back in through sendingClockReveal.
     */
    public void holdDiamondForFlight(boolean holding) {
        if (holding) {
            sendingClockReveal.force(0);
        } else if (diamondHeldForFlight && wasSending) {
            sendingClockStarted = SystemClock.elapsedRealtime();
        }
        diamondHeldForFlight = holding;
        if (diamondSurface != null) {
            diamondSurface.setAlpha(holding ? 0f : 1f);
        }
        parentView.invalidate();
    }

    /**
     * Fixed width of 206dp; the card occupies the top 140dp, and the comment starts at 143dp
     * inside the 150dp base height.
     */
    public int getWidth() {
        return AndroidUtilities.dp(206);
    }

    public int getHeight() {
        if (commentText == null) {
            return AndroidUtilities.dp(140);
        }
        return dp(150) + (int) Math.ceil(commentText.getHeight());
    }

    /**
     * The diamond gets the first chance at each event. Then the card, inset 4dp, and, only while
     * an encrypted comment is still hidden, the spoiler rectangles are hit-tested in layout
     * coordinates. The return value tells the host whether this layout owns the gesture.
     */
    public boolean onTouchEvent(float ox, float oy, MotionEvent e) {
        final float x = e.getX() - ox, y = e.getY() - oy;
        if (onDiamondTouch(ox, oy, e)) {
            return true;
        }
        boolean insideCard = x >= dp(4) && x <= getWidth() - dp(4) && y >= dp(4) && y <= dp(140) - dp(4);
        boolean insideComment = false;
        if (commentText != null && (action.comment_encrypted || action.comment_encrypted_preparing) && !preparingCommentRevealed) {
            // Spoiler bounds are relative to the comment's drawing origin: horizontally centred,
            // 143dp from the top.
            float dx = x - (getWidth() - commentText.getWidth()) / 2f;
            float dy = y - dp(143);
            for (SpoilerEffect spoiler : commentSpoilers) {
                if (spoiler.getBounds().contains((int) dx, (int) dy)) {
                    insideComment = true;
                    break;
                }
            }
        }
        final boolean inside = insideCard || insideComment;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // The press is captured only on down inside; move events then only update the pressed
            // look of a captured gesture.
            touchCaptured = inside;
            bounce.setPressed(inside);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchCaptured) {
                bounce.setPressed(inside);
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            final boolean wasCaptured = touchCaptured;
            final boolean click = wasCaptured && e.getAction() == MotionEvent.ACTION_UP && inside;
            touchCaptured = false;
            bounce.setPressed(false);
            // Tapping the spoiler of a comment that is still preparing swaps in the plain text; an
            // already encrypted comment falls through to the normal click.
            if (click && insideComment && action.comment_encrypted_preparing) {
                preparingCommentRevealed = true;
                commentText.setText(Emoji.replaceEmoji(action.comment, commentText.paint.getFontMetricsInt(), false));
                commentSpoilersPool.addAll(commentSpoilers);
                commentSpoilers.clear();
                // The plain text can differ in height from the placeholder, so layout is
                // requested.
                parentView.requestLayout();
                parentView.invalidate();
            } else if (click && onClick != null) {
                onClick.run();
            }
            return wasCaptured;
        }
        return touchCaptured;
    }

    /**
     * Offset first, then scale about the card centre, which is half the width and 70dp down, half
     * the 140dp card. draw() and the diamond surface position both use this same transform.
     */
    public void applyCardTransform(Canvas canvas, float ox, float oy) {
        canvas.translate(0f, getCardOffsetY());
        canvas.scale(getCardScaleX(), getCardScaleY(), ox + getWidth() / 2f, oy + dp(70));
    }

    /**
     * Both values come from the resting pose, so reading them also advances the spin state.
     */
    public float getFlightYaw() {
        return getDiamondRestingYaw();
    }

    public float getFlightPitch() {
        return getDiamondRestingPitch();
    }

    /**
     * Layers in order: card background, particles, diamond, amount, link and address, border
     * animation, ribbon or clock, comment. Everything except the diamond surface is drawn inside
     * applyCardTransform.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        final float cardScaleX = getCardScaleX();
        final float cardScaleY = getCardScaleY();
        final float cardOffsetY = getCardOffsetY();
        applyCardTransform(canvas, 0f, 0f);
        final float p = dp(4);
        cardRect.set(p, p, getWidth() - p, dp(140) - p);
        // The motion source is told about the card only when the card is actually inside the
        // canvas clip.
        if (!canvas.quickReject(cardRect, Canvas.EdgeType.AA)) {
            cardMotion.drawn(parentView);
        }
        cardClip.rewind();
        cardClip.addRoundRect(cardRect, dp(16), dp(16), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(cardClip);
        // The background is shifted by up to 10dp and 8dp with tilt and rotated by the sending
        // angle plus tilt, inside the rounded-rect clip.
        canvas.translate(
            cardRect.centerX() + dp(10) * cardMotion.x,
            cardRect.centerY() + dp(8) * cardMotion.y
        );
        updateSendingGradient();
        canvas.rotate(
            sendingGradientRotation +
            cardMotion.x * 14f +
            cardMotion.y * 6f
        );
        // Half the card diagonal plus 16dp covers the card at any rotation and shift; for a
        // 198×132dp card that is about 119 + 16 = 135dp.
        float cardDrawHalfSize = (float) Math.hypot(cardRect.width(), cardRect.height()) / 2f + dp(16);
        int cardDrawWidth = Math.max(1, cardDrawable.getIntrinsicWidth());
        int cardDrawHeight = Math.max(1, cardDrawable.getIntrinsicHeight());
        // The shorter intrinsic side is scaled to that half size and the bounds are mirrored
        // around the origin, so the drawable spans at least twice the half size each way.
        float cardDrawScale = cardDrawHalfSize / Math.min(cardDrawWidth, cardDrawHeight);
        int drawWidth = (int) Math.ceil(cardDrawWidth * cardDrawScale);
        int drawHeight = (int) Math.ceil(cardDrawHeight * cardDrawScale);
        // set(1f) both moves the crossfade forward and returns its progress for this frame.
        final float backdropProgress = cardBackdropAnimation.set(1f);
        final boolean fading = cardBackdropFrom != null && backdropProgress < 1f;
        // The default gradient is drawn when there is no backdrop, or under a backdrop fading in
        // from nothing.
        if (cardBackdrop == null || !(backdropProgress >= 1f) && !fading) {
            cardDrawable.setBounds(-drawWidth, -drawHeight, drawWidth, drawHeight);
            cardDrawable.draw(canvas);
        }
        // The old backdrop fades out only when moving to no backdrop; between two backdrops it
        // stays opaque under the new one, which fades in on top.
        if (fading) {
            cardBackdropFromPaint.setAlpha(cardBackdrop == null ? Math.round(255f * (1f - backdropProgress)) : 0xff);
            drawBackdrop(canvas, cardDrawHalfSize, cardBackdropFromPaint);
        }
        if (cardBackdrop != null) {
            cardBackdropPaint.setAlpha(Math.round(255f * backdropProgress));
            drawBackdrop(canvas, cardDrawHalfSize, cardBackdropPaint);
        }
        textColor = backdropProgress >= 1f ? getNameColor(cardBackdrop) :
            ColorUtils.blendARGB(getNameColor(cardBackdropFrom), getNameColor(cardBackdrop), backdropProgress);
        canvas.restore();

        final int gramSize = dp(42);
        final int baseGramLeft = Math.round(cardRect.centerX() - gramSize / 2f);
        // Diamond scale 1 maps to 0 and 3 maps to 1, moving the diamond from 8dp below the card
        // top to the card's vertical centre; a scale of 2 puts it halfway.
        final float gramTransformProgress = Math.max(0f, Math.min(1f, (diamondScale - 1f) / 2f));
        final float baseGramTop = cardRect.top + dp(8);
        final float flatGramTop = baseGramTop + (cardRect.centerY() - gramSize / 2f - baseGramTop) * gramTransformProgress;
        final int baseGramTopInt = Math.round(flatGramTop);
        final Drawable gram = gramDrawable;
        final int baseGramRight = baseGramLeft + gramSize;
        final int baseGramBottom = baseGramTopInt + gramSize;
        gram.setBounds(
            baseGramLeft,
            baseGramTopInt,
            baseGramRight,
            baseGramBottom
        );
        // An off-screen diamond neither starts the Lottie animation nor lets the GL surface take
        // over.
        final boolean diamondOffscreen = canvas.quickReject(
            baseGramLeft,
            baseGramTopInt,
            baseGramRight,
            baseGramBottom,
            Canvas.EdgeType.AA
        );
        diamondBounds.set(gramDrawable.getBounds());
        // Particles are centred on the diamond, clipped to the card, and keep requesting frames
        // while active.
        if (sentParticles.isActive()) {
            canvas.save();
            canvas.clipPath(cardClip);
            canvas.translate(diamondBounds.exactCenterX(), diamondBounds.exactCenterY());
            sentParticles.draw(canvas);
            canvas.restore();
            parentView.postInvalidateOnAnimation();
        }
        updateDiamondPose();
        if (diamondSurface != null) {
            // The surface is a sibling child and is not drawn through this canvas, so the diamond
            // centre is mapped through the card's scale about (width/2, 70dp) and its vertical
            // offset by hand, then moved back by half its size.
            final float tx = getWidth() / 2f + (diamondBounds.exactCenterX() - getWidth() / 2f) * cardScaleX;
            final float ty = cardOffsetY + dp(70) + (diamondBounds.exactCenterY() - dp(70)) * cardScaleY;
            diamondSurface.setTranslationX(surfaceOriginX + tx - gramSize / 2f);
            diamondSurface.setTranslationY(surfaceOriginY + ty - gramSize / 2f);
            diamondSurface.setScaleX(cardScaleX * diamondScale);
            diamondSurface.setScaleY(cardScaleY * diamondScale);
        }
        // Once the GL diamond is visible and ready, the Lottie copy stops. When it falls back,
        // Lottie restarts once from frame 0 instead of resuming mid-play.
        final boolean surfaceDrawing = !diamondOffscreen && diamondSurface != null && diamondSurface.isReady();
        if (surfaceDrawing) {
            gramDrawable.stop();
            gramAnimationStarted = false;
        } else if (!gramAnimationStarted && !diamondOffscreen) {
            gramAnimationStarted = true;
            gramDrawable.setProgress(0f);
            gramDrawable.start();
        }
        if (!surfaceDrawing && !diamondHeldForFlight) {
            gramDrawable.draw(canvas);
        }
        if (amountText != null) {
            float availableWidth = cardRect.width() - dp(16);
            float textWidth = amountText.getWidth();
            // An amount wider than the card minus 16dp is scaled down about its centre; for
            // example 200px of text in 182px of room scales to 0.91.
            float textScale = textWidth > availableWidth ? availableWidth / textWidth : 1f;
            float baseline = cardRect.top + dp(55) + amountText.getHeight() / 2f;
            canvas.save();
            canvas.scale(textScale, textScale, cardRect.centerX(), baseline);
            amountText.draw(canvas, cardRect.centerX() - textWidth / 2f, baseline, 0xffffffff, 1f);
            canvas.restore();
        }
        if (addressText != null) {
            float textX = (getWidth() - addressText.getWidth()) / 2f;
            float textY = cardRect.bottom - dp(7) - addressText.getHeight();
            if (peerLinkText != null) {
                peerLinkText.draw(
                    canvas,
                    (getWidth() - peerLinkText.getWidth()) / 2f,
                    textY - dp(4) - peerLinkText.getHeight() / 2f,
                    textColor,
                    1f
                );
            }
            // A faint white copy 1dp lower sits under the coloured address; the address colour
            // follows the backdrop crossfade like the name colour.
            addressText.draw(canvas, textX, textY + dp(1), 0x0fffffff, 1f);
            int addressColor = backdropProgress >= 1f ? getCardNumberColor(cardBackdrop) :
                ColorUtils.blendARGB(getCardNumberColor(cardBackdropFrom), getCardNumberColor(cardBackdrop), backdropProgress);
            addressText.draw(canvas, textX, textY, addressColor, 1f);
        }
        if (loadingDrawable != null && !loadingDrawable.isDisappeared()) {
            // A highlight shimmer starts fading out 600 ms after it starts; a sending border is
            // not faded here.
            if (highlightShimmerStarted != 0 && !wasSending && !highlightShimmerDisappearing && SystemClock.elapsedRealtime() - highlightShimmerStarted >= 600) {
                loadingDrawable.disappear();
                highlightShimmerDisappearing = true;
            }
            // The path is inset by half the stroke so the stroke stays inside the card, and its
            // radius is cut by the same amount to stay concentric: a 2dp stroke gives a 1dp inset
            // and a 15dp radius.
            float strokeInset = loadingDrawable.strokePaint.getStrokeWidth() / 2f;
            loadingRect.set(cardRect);
            loadingRect.inset(strokeInset, strokeInset);
            float loadingRadius = Math.max(0f, dp(16) - strokeInset);
            loadingPath.rewind();
            loadingPath.addRoundRect(loadingRect, loadingRadius, loadingRadius, Path.Direction.CW);
            loadingDrawable.setBounds(cardRect);
            loadingDrawable.draw(canvas);
            // Once fully faded, the shimmer gives up the drawable so animateHighlight and set()
            // can use it again.
            if (highlightShimmerStarted != 0 && loadingDrawable.isDisappeared()) {
                highlightShimmerStarted = 0;
            }
        }
        // During the first second of a receive animation the ribbon stays hidden; after that its
        // reveal animates in.
        boolean receiving = receiveAnimator != null && receiveAnimator.getCurrentPlayTime() < 1000;
        float ribbonReveal = ribbonRevealAnimation.set(wasSending || waitingForReceive || receiving ? 0f : 1f);
        if (!wasSending && !waitingForReceive && !receiving) {
            drawRibbon(canvas, ribbonReveal);
        }
        float sendingClockAlpha = sendingClockReveal.set(diamondHeldForFlight ? 0f : 1f);
        // The clock shows only for outgoing transfers and fades out as the ribbon reveals, so the
        // two never appear at full strength together.
        if (out && !diamondHeldForFlight && ribbonReveal < 1f && sendingClockAlpha > 0f) {
            drawSendingClock(canvas, sendingClockAlpha * (1f - ribbonReveal));
        }

        if (commentText != null) {
            int color =
                Theme.isCompactMode(resourcesProvider) ? Theme.getColor(Theme.key_chat_compact_actionText, resourcesProvider) :
                0xffffffff;
            // A hidden comment draws only its spoiler particles, at the same origin the touch hit
            // test uses.
            if ((action.comment_encrypted || action.comment_encrypted_preparing) && !preparingCommentRevealed) {
                canvas.save();
                canvas.translate((getWidth() - commentText.getWidth()) / 2f, dp(143));
                for (SpoilerEffect spoiler : commentSpoilers) {
                    spoiler.setColor(color);
                    spoiler.draw(canvas);
                }
                canvas.restore();
            } else {
                commentText.draw(
                    canvas,
                    (getWidth() - commentText.getWidth()) / 2f,
                    dp(143),
                    color,
                    1f
                );
            }
        }
        canvas.restore();
    }

    /**
     * A bitmap shader is centred on the origin and stretched from 96px to twice the radius. The
     * sweep gradient used on low-class devices already turns around the origin and is drawn
     * unchanged.
     */
    private void drawBackdrop(Canvas canvas, float radius, Paint paint) {
        final Shader shader = paint.getShader();
        if (shader instanceof BitmapShader) {
            backdropShaderMatrix.setTranslate(-BACKDROP_BITMAP_SIZE / 2f, -BACKDROP_BITMAP_SIZE / 2f);
            backdropShaderMatrix.postScale(radius * 2f / BACKDROP_BITMAP_SIZE, radius * 2f / BACKDROP_BITMAP_SIZE);
            shader.setLocalMatrix(backdropShaderMatrix);
        }
        canvas.drawRect(-radius, -radius, radius, radius, paint);
    }

    private void drawRibbon(Canvas canvas, float reveal) {
        // Once the colour animation has finished, a failed ribbon takes its red from the theme
        // again, so it follows theme changes.
        if (ribbonFailed && ribbonColorAnimation.get() >= 1f) {
            ribbonColorTo = Theme.getColor(Theme.key_text_RedBold, resourcesProvider);
        }
        final float colorT = ribbonColorAnimation.set(1f);
        ribbonColorCurrent = colorT >= 1f ? ribbonColorTo : ColorUtils.blendARGB(ribbonColorFrom, ribbonColorTo, colorT);
        ribbon.setColor(ribbonColorCurrent);
        // The 48dp ribbon square hangs 2dp past the card's top-right corner.
        ribbon.setBounds((int) cardRect.right - dp(46), (int) cardRect.top - dp(2), (int) cardRect.right + dp(2), (int) cardRect.top + dp(46));
        canvas.save();
        if (reveal < 1f) {
            final float rcx = ribbon.getBounds().exactCenterX();
            final float rcy = ribbon.getBounds().exactCenterY();
            // While revealing, a band turned 45° around the ribbon centre grows to a half-width of
            // 48 × √0.5 ≈ 34dp at full reveal. The clip stays diagonal after the canvas is turned
            // back.
            final float rw = (float) (dp(48) * Math.sqrt(0.5f) * reveal);
            canvas.rotate(45f, rcx, rcy);
            canvas.clipRect(rcx - rw, rcy - dp(48), rcx + rw, rcy + dp(48));
            canvas.rotate(-45f, rcx, rcy);
        }
        ribbon.draw(canvas);
        // The inner stroke follows the colour animation: it fades in when moving toward the sent
        // green, fades out when leaving it, and is absent otherwise.
        float sentT =
            ribbonColorTo == RIBBON_SENT_COLOR ? colorT :
            ribbonColorFrom == RIBBON_SENT_COLOR ? 1f - colorT :
            0f;
        if (sentT > 0f) {
            Rect ribbonBounds = ribbon.getBounds();
            canvas.save();
            canvas.translate(ribbonBounds.right - dp(48), ribbonBounds.top);
            canvas.clipPath(ribbonInnerStrokePath);
            ribbonInnerStrokePaint.setAlpha((int) (255f * sentT));
            canvas.drawPath(ribbonInnerStrokePath, ribbonInnerStrokePaint);
            canvas.restore();
        }
        // Drawn inside the ribbon's save, so the reveal clip also limits the highlight.
        drawRibbonHighlight(canvas, reveal);
        canvas.restore();
    }

    /**
     * Any hidden or still-animating reveal arms the highlight. The first fully revealed frame
     * schedules it 500 ms later, and the delayed invalidate makes sure a frame is drawn at that
     * time even if nothing else changes.
     */
    private void drawRibbonHighlight(Canvas canvas, float reveal) {
        if (reveal < 1f || ribbonRevealAnimation.isInProgress()) {
            ribbonHighlightPending = true;
            ribbonHighlightStarted = 0;
            return;
        }
        final long now = SystemClock.elapsedRealtime();
        if (ribbonHighlightPending) {
            ribbonHighlightPending = false;
            ribbonHighlightStarted = now + RIBBON_HIGHLIGHT_DELAY;
            parentView.postInvalidateDelayed(RIBBON_HIGHLIGHT_DELAY);
        }
        if (ribbonHighlightStarted == 0 || now < ribbonHighlightStarted) {
            return;
        }
        final float progress = (now - ribbonHighlightStarted) / (float) RIBBON_HIGHLIGHT_DURATION;
        if (progress >= 1f) {
            ribbonHighlightStarted = 0;
            return;
        }
        final Rect ribbonBounds = ribbon.getBounds();
        canvas.save();
        canvas.translate(ribbonBounds.right - dp(48), ribbonBounds.top);
        canvas.clipPath(ribbonInnerStrokePath);
        canvas.rotate(45f);
        final float highlightHalfWidth = dp(10);
        // The band travels the ribbon's diagonal plus its own width; at progress 0.5 it sits at
        // about -10 + (67.9 + 20) × 0.5 ≈ 34dp along the turned axis.
        final float highlightTravel = (float) (dp(48) * Math.sqrt(2f)) + highlightHalfWidth * 2f;
        final float highlightX = -highlightHalfWidth + highlightTravel * progress;
        canvas.translate(highlightX, 0f);
        canvas.drawRect(-highlightHalfWidth, -dp(48), highlightHalfWidth, dp(48), ribbonHighlightPaint);
        canvas.restore();
        parentView.postInvalidateOnAnimation();
    }

    private long sendingClockStarted;

    /**
     * A 5dp clock 15.5dp in from the card's top-right corner, with a long hand that turns once
     * every 2 s and a short hand that turns once every 24 s. After 3 s the long hand is at 180°
     * and the short hand at 45°.
     */
    private void drawSendingClock(Canvas canvas, float alpha) {
        sendingClockPaint.setAlpha(Math.round(255f * alpha));
        final float cx = cardRect.right - dpf2(15.5f);
        final float cy = cardRect.top + dpf2(15.5f);
        final float r = dpf2(5f);
        canvas.drawCircle(cx, cy, r, sendingClockPaint);
        final long elapsed = SystemClock.elapsedRealtime() - sendingClockStarted;
        final float minuteAngle = elapsed % 2_000L / 2_000f * 360f;
        final float hourAngle = elapsed % 24_000L / 24_000f * 360f;
        canvas.save();
        canvas.rotate(minuteAngle, cx, cy);
        canvas.drawLine(cx, cy, cx, cy - dpf2(4f), sendingClockPaint);
        // The second rotation is relative, so turning by the difference leaves the canvas at the
        // short hand's absolute angle.
        canvas.rotate(hourAngle - minuteAngle, cx, cy);
        canvas.drawLine(cx, cy, cx + dpf2(2.5f), cy, sendingClockPaint);
        canvas.restore();
        parentView.postInvalidateOnAnimation();
    }

    /**
     * At landingPress 1 the card moves down 4dp, widens by 1.2% and loses 4% of its height; the
     * press bounce and sentScale multiply both axes.
     */
    private float getCardOffsetY() {
        return dp(4) * landingPress;
    }

    private float getCardScaleX() {
        return bounce.getScale(0.025f) * sentScale * (1f + landingPress * 0.012f);
    }

    private float getCardScaleY() {
        return bounce.getScale(0.025f) * sentScale * (1f - landingPress * 0.04f);
    }

    /**
     * Only the GL diamond can be grabbed. Coordinates are in layout space and checked against the
     * bounds recorded by the last draw.
     */
    public boolean isDiamondTouch(float x, float y) {
        return diamondSurface != null && diamondSurface.isReady() && diamondBounds.contains((int) x, (int) y);
    }

    private boolean onDiamondTouch(float ox, float oy, MotionEvent e) {
        // On a grab, the starting angles are taken from the resting pose only when the diamond is
        // fully at rest; otherwise the drag continues from the pose already shown. A running card
        // press is dropped and the parent is asked not to intercept.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!isDiamondTouch(e.getX() - ox, e.getY() - oy)) {
                return false;
            }
            if (!diamondReturning && diamondScale <= 1.001f) {
                diamondYaw = getDiamondRestingYaw();
                diamondPitch = getDiamondRestingPitch();
            }
            if (diamondReturn != null) {
                diamondReturn.cancel();
                diamondReturn = null;
            }
            diamondReturning = false;
            diamondPointer = e.getPointerId(0);
            diamondX = e.getX();
            diamondY = e.getY();
            touchCaptured = false;
            bounce.setPressed(false);
            if (parentView.getParent() != null) {
                parentView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            animateDiamondScale(3f);
            return true;
        }
        if (!isDiamondDragging()) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                final int index = e.findPointerIndex(diamondPointer);
                if (index < 0) {
                    releaseDiamond();
                    return true;
                }
                // Each density-independent pixel of finger movement turns the diamond by 0.8°,
                // about 0.014 radians.
                final float scale = (float) Math.toRadians(0.8f) / AndroidUtilities.density;
                diamondYaw += (e.getX(index) - diamondX) * scale;
                diamondPitch += (e.getY(index) - diamondY) * scale;
                diamondX = e.getX(index);
                diamondY = e.getY(index);
                parentView.invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                releaseDiamond();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerId(e.getActionIndex()) != diamondPointer) {
                    return true;
                }
                // When the tracked pointer lifts, tracking moves to the other of the first two
                // pointers, at its current position, so the pose does not jump.
                final int pointerIndex = e.getActionIndex() == 0 ? 1 : 0;
                diamondPointer = e.getPointerId(pointerIndex);
                diamondX = e.getX(pointerIndex);
                diamondY = e.getY(pointerIndex);
                return true;
            default:
                return true;
        }
    }

    public boolean isDiamondDragging() {
        return diamondPointer != -1;
    }

    /**
     * Ends the drag and animates the remaining angle offsets to zero over 350 ms while the resting
     * pose keeps moving underneath. The scale springs back to 1 at the same time.
     */
    private void releaseDiamond() {
        diamondPointer = -1;
        if (parentView.getParent() != null) {
            parentView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // IEEEremainder reduces the offset to the range -π..π, so the diamond returns the short
        // way: an offset of 5 radians becomes about -1.28.
        final float yawOffset = (float) Math.IEEEremainder(diamondYaw - getDiamondRestingYaw(), Math.PI * 2f);
        final float pitchOffset = (float) Math.IEEEremainder(diamondPitch - getDiamondRestingPitch(), Math.PI * 2f);
        diamondReturning = true;
        diamondReturn = ValueAnimator.ofFloat(0, 1);
        diamondReturn.setDuration(350);
        diamondReturn.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        diamondReturn.addUpdateListener(animation -> {
            final float r = 1f - (float) animation.getAnimatedValue();
            diamondYaw = getDiamondRestingYaw() + yawOffset * r;
            diamondPitch = getDiamondRestingPitch() + pitchOffset * r;
            diamondReturning = r > 0f;
            parentView.invalidate();
        });
        diamondReturn.start();
        animateDiamondScale(1f);
    }

    // advances the spin state: eases toward the sending speed and decays the momentum of a sent bounce
    private float getDiamondRestingYaw() {
        final long now = SystemClock.uptimeMillis();
        if (spinUpdated != 0) {
            // A long gap between samples, such as time spent off-screen, counts as at most 100 ms.
            final float dt = Math.min(0.1f, (now - spinUpdated) / 1000f);
            // Extra spin speed while sending, or none; the speed eases toward it with a 0.2 s time
            // constant.
            final float targetSpeed = wasSending ? 1.7883515f : 0f;
            final float stable = (float) Math.exp(-dt / 0.2f);
            // Along with steady motion at the target speed, the exact integral of the decaying
            // excess speed is added, so the angle matches the speed curve whatever the frame rate.
            spinOffset = (spinOffset + dt * targetSpeed + (spinSpeed - targetSpeed) * 0.2f * (1f - stable)) % ((float) Math.PI * 2f);
            spinSpeed = targetSpeed + (spinSpeed - targetSpeed) * stable;
            final float sentStable = (float) Math.exp(-dt / SENT_SPIN_DECAY);
            // Sent momentum adds its integral over dt and then decays; values below 0.001 snap to
            // 0 so updateDiamondPose can see that the spin has stopped.
            spinOffset = (spinOffset + sentSpinMomentum * SENT_SPIN_DECAY * (1f - sentStable)) % ((float) Math.PI * 2f);
            sentSpinMomentum *= sentStable;
            if (sentSpinMomentum < 0.001f) {
                sentSpinMomentum = 0f;
            }
        }
        spinUpdated = now;
        // Resting yaw is the idle rotation from uptime, plus the accumulated offset, plus a small
        // tilt term.
        return (float) (now / 1000.0 * IDLE_SPEED % (Math.PI * 2)) + spinOffset + cardMotion.x * 0.14f;
    }

    private float getDiamondRestingPitch() {
        return cardMotion.y * 0.14f;
    }

    private void forceRibbonReveal(float reveal) {
        ribbonRevealAnimation.force(reveal);
        resetRibbonHighlight();
    }

    private void resetRibbonHighlight() {
        ribbonHighlightPending = false;
        ribbonHighlightStarted = 0;
    }

    /**
     * Turns 90° per second of elapsed real time while sending; 500 ms adds 45°.
     */
    private void updateSendingGradient() {
        if (wasSending && sendingGradientUpdated != 0) {
            final long now = SystemClock.elapsedRealtime();
            sendingGradientRotation = (sendingGradientRotation + (now - sendingGradientUpdated) * 360f / 4_000f) % 360f;
            sendingGradientUpdated = now;
        }
    }

    /**
     * Also passed to the surface as its pose callback. Outside a drag or return, the pose follows
     * the resting angles; the third argument is true while anything moves the diamond.
     */
    private void updateDiamondPose() {
        if (diamondSurface == null) {
            return;
        }
        if (!isDiamondDragging() && !diamondReturning) {
            diamondYaw = getDiamondRestingYaw();
            diamondPitch = getDiamondRestingPitch();
        }
        boolean dragging = isDiamondDragging() || diamondReturning || diamondScale > 1.001f;
        diamondSurface.setPose(
            diamondYaw,
            diamondPitch,
            dragging || wasSending || spinOffset != 0f || spinSpeed != 0f || sentSpinMomentum != 0f,
            dragging
        );
    }

    private static int getNameColor(TL_stars.starGiftAttributeBackdrop backdrop) {
        // The backdrop's text colour is made fully opaque by setting the alpha byte.
        return backdrop == null ? NAME_COLOR : 0xff000000 | backdrop.text_color;
    }

    /**
     * Without a backdrop the fixed card-number blue is used; otherwise WalletGiftPalette derives
     * the colour from the pattern and edge colours.
     */
    private static int getCardNumberColor(TL_stars.starGiftAttributeBackdrop backdrop) {
        return backdrop == null ? CARD_NUMBER_COLOR : WalletGiftPalette.cardNumberColor(backdrop.pattern_color, backdrop.edge_color);
    }

    /**
     * Puts the diamond back to rest and also gives touch interception back to the parent if a drag
     * was running. Both animators are dropped so the next grab starts fresh.
     */
    private void resetDiamond() {
        holdDiamondForFlight(false);
        sendingClockReveal.force(1);
        if (isDiamondDragging() && parentView.getParent() != null) {
            parentView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        diamondPointer = -1;
        if (diamondReturn != null) {
            diamondReturn.cancel();
            diamondReturn = null;
        }
        if (diamondSpring != null) {
            diamondSpring.cancel();
            diamondSpring = null;
        }
        diamondReturning = false;
        diamondScale = 1f;
        diamondPitch = 0f;
        spinUpdated = 0;
        sentSpinMomentum = 0f;
        spinSpeed = 0f;
        spinOffset = 0f;
        sentParticles.clear();
        if (diamondSurface != null) {
            diamondSurface.setScaleX(1f);
            diamondSurface.setScaleY(1f);
        }
    }

    /**
     * Cancels any sent bounce and returns the card to full size.
     */
    private void resetSentBounce() {
        if (sentSpring != null) {
            sentSpring.cancel();
            sentSpring = null;
        }
        sentScale = 1f;
        invalidateCard();
    }

    private void resetLanding() {
        if (landingSpring != null) {
            landingSpring.cancel();
            landingSpring = null;
        }
        landingPress = 0f;
        invalidateCard();
    }

    /**
     * The card's scaled and offset pixels can extend past the host view, so both the host and its
     * parent are redrawn.
     */
    private void invalidateCard() {
        parentView.invalidate();
        invalidateCardBackground();
    }

    private void invalidateCardBackground() {
        if (parentView.getParent() instanceof View) {
            ((View) parentView.getParent()).invalidate();
        }
    }
}
