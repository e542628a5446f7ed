/*
 * Flies a copy of a sent diamond from the send screen into the wallet's pending transaction row.
 * The constructor measures the source, adds a full-size overlay to root holding the copy and the
 * sparks, asks the wallet to prepare the landing row and posts awaitLanding. awaitLanding polls on
 * each animation frame until the row and both diamonds are measured, then hides the source and
 * starts a 600 ms animator whose updates go to drawFrame, which slides the sheet away and moves
 * the copy along an arc. finish runs once, from the end or cancel, restores the source, passes
 * rotation to the row and removes the overlay after the sparks fade.
 */
package org.telegram.ui.Wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.Components.ChatAttachAlert;
import org.telegram.ui.Components.LayoutHelper;

// The send animation: the diamond leaves the send screen with a spark burst
// and flies along an arc into the pending transaction row of the wallet,
// leaving a trail of sparks. While it flies the source diamond stays hidden
// so nothing doubles.

public final class WalletSendTransition {

    private final WalletSendParticles particles = new WalletSendParticles();
    /**
     * Easing for the sheet exit, slow at first and fast at the end.
     */
    private final PathInterpolator exitCurve = new PathInterpolator(0.3f, 0.0f, 0.8f, 0.15f);
    private final ViewGroup root;
    private final View outgoing;
    private final WalletDiamondView source;
    /**
     * Alpha the source had before it was hidden; finish puts it back.
     */
    private final float sourceAlpha;
    private final WalletActivity wallet;
    private final TL_wallet.walletTransaction transaction;
    private final AnimatorSet animation = new AnimatorSet();

    private final WalletDiamondView diamond;
    /**
     * Source bounds in root coordinates, refreshed every frame because the source can move while
     * the sheet leaves.
     */
    private final RectF from;
    /**
     * Target bounds in root coordinates; they stay empty unless the flight really starts, which
     * drawFrame and finish check.
     */
    private final RectF to = new RectF();

    private final Runnable completion;
    /**
     * One stored instance, so the removeCallbacks call in finish can find the posted runnable.
     */
    private final Runnable awaitLanding;

    /**
     * Set only by finish; every later callback checks it and returns.
     */
    private boolean finished;

    private final ChatAttachAlert sheet;

    /**
     * Creation time, the base of the 450 ms landing timeout.
     */
    private final long created = SystemClock.uptimeMillis();

    /**
     * ready becomes true in the whenReady callback; started is set once the animator starts, with
     * or without a landing.
     */
    private boolean ready;
    private boolean started;
    /**
     * Row currently held for the flight; replaced if the wallet returns a different cell.
     */
    private TransactionCell landing;

    public WalletSendTransition(ChatAttachAlert sheet, WalletDiamondView source, WalletActivity wallet, TL_wallet.walletTransaction transaction, Runnable completion) {
        this(sheet.getContainer(), sheet.getSheetContainer(), source, wallet, transaction, completion, sheet);
    }

    public WalletSendTransition(ViewGroup root, View outgoing, WalletDiamondView source, WalletActivity wallet, TL_wallet.walletTransaction transaction, Runnable completion) {
        this(root, outgoing, source, wallet, transaction, completion, null);
    }

    private WalletSendTransition(ViewGroup root, View outgoing, WalletDiamondView source, WalletActivity wallet, TL_wallet.walletTransaction transaction, Runnable completion, ChatAttachAlert sheet) {
        // Wraps the method in a Runnable so it can be posted and reposted.
        awaitLanding = () -> awaitLanding();
        this.sheet = sheet;
        this.root = root;
        this.outgoing = outgoing;
        this.source = source;
        sourceAlpha = source.getAlpha();
        this.wallet = wallet;
        this.transaction = transaction;
        this.completion = completion;

        from = bounds(source, root);

        // the burst lives in a full-screen layer so nothing is clipped by the
        // sheet; it is shifted afterwards if moved into the parent layout
        FrameLayout particleLayer = new FrameLayout(root.getContext()) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                canvas.save();
                // Sparks are kept in the parent's coordinates, so the canvas is shifted back by
                // the layer's own offset.
                canvas.translate(-getLeft(), -getTop());
                particles.draw(canvas);
                canvas.restore();
                // Sparks are drawn before the children, so they stay under the flying diamond.
                super.dispatchDraw(canvas);
                // Redraws keep coming only while sparks are alive.
                if (particles.isActive()) {
                    postInvalidateOnAnimation();
                }
            }
        };
        particleLayer.setClipChildren(false);
        particleLayer.setClipToPadding(false);
        // While clickable, the overlay takes the touches during the flight; finish turns this off.
        particleLayer.setClickable(true);
        overlay = particleLayer;

        diamond = new WalletDiamondView(root.getContext(), 60, true);
        diamond.setContinuousRotation(540f);
        diamond.copyRotationFrom(source);
        // Hidden until the flight starts, when awaitLanding shows it and hides the source.
        diamond.setAlpha(0f);
        particleLayer.addView(diamond, LayoutHelper.createFrame(60, 60, Gravity.TOP | Gravity.LEFT));
        root.addView(particleLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Places the copy on the source so the first visible frame matches it.
        position(from.centerX(), from.centerY(), from.width());

        diamond.whenReady(() -> {
            ready = true;
        });

        ValueAnimator value = ValueAnimator.ofFloat(0f, 1f);
        value.setDuration(600);
        value.setInterpolator(new LinearInterpolator());
        // drawFrame gets linear progress from 0 to 1.
        value.addUpdateListener(a -> drawFrame((Float) a.getAnimatedValue()));

        animation.playTogether(value);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                finish();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // hide the keyboard when sending from the sheet
                if (sheet != null) {
                    AndroidUtilities.hideKeyboard(source);
                }
            }
        });

        // The row is prepared before the first poll, so findSendLanding can find it.
        wallet.prepareSendLanding(transaction);
        overlay.post(awaitLanding);
    }

    // Waits until the landing row is laid out and the flying diamond is
    // ready, then starts the flight; gives up after 450 ms or once detached.
    private void awaitLanding() {
        if (finished || started) {
            return;
        }

        // keep the flying diamond on the source while waiting
        updateSourceBounds();
        // Keeps the hidden copy pinned to the source while the layout settles.
        position(from.centerX(), from.centerY(), from.width());
        TransactionCell landing = wallet.findSendLanding(transaction);
        if (landing != null && landing.getWidth() > 0) {
            // The old row is released before a new one is held, so at most one row is held at a
            // time.
            if (this.landing != landing) {
                if (this.landing != null) {
                    this.landing.holdForFlight(false);
                }
                this.landing = landing;
                landing.holdForFlight(true);
            }
            WalletDiamondView target = landing.getPendingDiamond();
            // The flight starts only with a ready copy, a measured target and a settled row;
            // otherwise the poll repeats.
            if (ready && target != null && target.getWidth() > 0 && !landing.isLayoutRequested()) {
                to.set(targetBounds(target));
                // The target centre must lie inside root vertically; a row at centreY -40, for
                // example, keeps the poll waiting.
                if (to.centerY() > 0 && to.centerY() < root.getHeight()) {
                    started = true;
                    diamond.copyRotationFrom(source);
                    diamond.setAlpha(1f);
                    source.setAlpha(0f);
                    particles.burst(from.centerX(), from.centerY());
                    animation.start();
                    return;
                }
            }
        }

        // no landing in time: run a short animation with the diamond hidden
        if (SystemClock.uptimeMillis() - created > 450 || !root.isAttachedToWindow()) {
            started = true;
            diamond.setAlpha(0f);
            to.setEmpty();
            // Setting the duration on the set overrides the child's 600 ms. With no target bounds,
            // drawFrame only moves the sheet.
            animation.setDuration(180);
            animation.start();
            return;
        }

        // Tries again on the next animation frame.
        overlay.postOnAnimation(awaitLanding);
    }

    /**
     * Maps the view's own rectangle up to root by applying each view's matrix (translation, scale,
     * rotation), its position in the parent and the parent's scroll. If the chain leaves the view
     * tree before root, the rectangle is relative to the last view reached.
     */
    public static RectF bounds(View view, ViewGroup root) {
        RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
        View current = view;
        while (current != root) {
            current.getMatrix().mapRect(rect);
            rect.offset(current.getLeft(), current.getTop());
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            current = (View) parent;
            rect.offset(-current.getScrollX(), -current.getScrollY());
        }
        return rect;
    }

    private final FrameLayout overlay;

    private void drawFrame(float t) {
        if (finished) {
            return;
        }
        updateSourceBounds();
        // the sheet slides out during the first half of the flight
        float eased = exitCurve.getInterpolation(Math.min(1f, t * 2f));
        if (sheet != null) {
            sheet.setGramSendTransitionProgress(eased);
        } else {
            outgoing.setTranslationY(outgoing.getHeight() * eased);
        }

        // With no landing row or no target bounds (the timeout case), only the sheet moves.
        if (landing == null || to.isEmpty()) {
            return;
        }
        WalletDiamondView target = landing.getPendingDiamond();
        // Re-measured each frame while the row still shows this transaction, so the arc follows a
        // scrolling list.
        if (target != null && landing.matches(transaction) && target.isAttachedToWindow()) {
            to.set(targetBounds(target));
        }

        float inverseT = 1 - t;
        // quadratic arc with its control point above both ends
        float controlX = from.centerX() + (to.centerX() - from.centerX()) * 0.35f;
        float controlY = Math.min(from.centerY(), to.centerY()) - AndroidUtilities.dp(150);
        float x = inverseT * inverseT * from.centerX() + 2 * inverseT * t * controlX + t * t * to.centerX();
        float y = inverseT * inverseT * from.centerY() + 2 * inverseT * t * controlY + t * t * to.centerY();
        // The size moves linearly from the source width to the target width.
        float w = from.width() + (to.width() - from.width()) * t;
        position(x, y, w);
        // The trail stops for the last 8% so no new sparks appear on the landing spot.
        if (t < 0.92f) {
            particles.trail(x, y);
        }
        overlay.invalidate();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        // Drops a poll still pending when finish comes before the flight starts.
        overlay.removeCallbacks(awaitLanding);
        diamond.whenReady(null);
        if (landing != null && landing.matches(transaction)) {
            WalletDiamondView target = landing.getPendingDiamond();
            if (target != null) {
                // The row's diamond takes over the copy's rotation, so the spin does not jump.
                target.copyRotationFrom(diamond);
            }
            landing.holdForFlight(false);
            // let the row play its landing with the speed of the arrival
            if (!to.isEmpty()) {
                float launchY = Math.min(from.centerY(), to.centerY()) - AndroidUtilities.dp(150);
                // Example: target centreY 400 and launchY 400 - 450 = -50 at density 3 gives 2 ×
                // 450 / 0.6 / 3 = 500 as the value passed to playLanding.
                float duration = 2 * (to.centerY() - launchY) / 0.6f / AndroidUtilities.density;
                landing.playLanding(duration);
            }
        }
        diamond.setPaused(true);
        overlay.removeView(diamond);
        overlay.setClickable(false);
        source.setAlpha(sourceAlpha);
        if (sheet == null) {
            outgoing.setTranslationY(0);
        } else {
            sheet.setGramSendTransitionProgress(1f);
        }

        ViewGroup host = root;
        // Only a flight from the sheet with sparks still alive moves them into the parent layout.
        if (sheet != null && particles.isActive() && wallet.getParentLayout() != null) {
            // move the still running particles into the parent layout so
            // they outlive the sheet
            ViewGroup actionBarContainer = wallet.getParentLayout().getView();
            if (actionBarContainer.isAttachedToWindow()) {
                int[] first = new int[2];
                int[] second = new int[2];
                root.getLocationOnScreen(first);
                actionBarContainer.getLocationOnScreen(second);
                root.removeView(overlay);
                // The difference between the two screen positions keeps the sparks where they were
                // on screen.
                overlay.setTranslationX(first[0] - second[0]);
                overlay.setTranslationY(first[1] - second[1]);
                actionBarContainer.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                host = actionBarContainer;
            }
        }

        // remove the overlay once the remaining particles have faded
        completion.run();
        ViewGroup finalHost = host;
        // Removal waits 650 ms, longer than a trail spark can live (at most 0.6 s).
        AndroidUtilities.runOnUIThread(() -> finalHost.removeView(overlay), 650);
    }

    /**
     * The copy is laid out at 60 dp at the layer's origin; translation centres it on (x, y) in the
     * parent's coordinates, and the scale turns 60 dp into size, for example 0.5 for 30 dp.
     */
    private void position(float x, float y, float size) {
        float base = AndroidUtilities.dp(60);
        diamond.setTranslationX(x - overlay.getLeft() - base / 2);
        diamond.setTranslationY(y - overlay.getTop() - base / 2);
        diamond.setScaleX(size / base);
        diamond.setScaleY(size / base);
    }

    public AnimatorSet animator() {
        return animation;
    }

    /**
     * A running animator is cancelled, and its listener then calls finish; before the start,
     * finish is called directly.
     */
    public void cancel() {
        if (finished) {
            return;
        }
        if (animation.isStarted()) {
            animation.cancel();
        } else {
            finish();
        }
    }

    /**
     * With a sheet, the target can sit under another root view, so its bounds go through screen
     * coordinates into root's.
     */
    private RectF targetBounds(View target) {
        if (sheet == null) {
            return bounds(target, root);
        }
        ViewGroup targetRoot = (ViewGroup) target.getRootView();
        RectF rect = bounds(target, targetRoot);
        int[] first = new int[2];
        int[] second = new int[2];
        targetRoot.getLocationOnScreen(first);
        rect.offset(first[0], first[1]);
        root.getLocationOnScreen(second);
        rect.offset(-second[0], -second[1]);
        return rect;
    }

    /**
     * Writes into to only when the walk reaches root, and removes outgoing's own translation so
     * the source is measured as if the screen had not slid away.
     */
    public static void updateSourceBounds(View source, View outgoing, ViewGroup root, RectF to) {
        if (!source.isAttachedToWindow() || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }

        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        View current = source;
        while (current != root) {
            current.getMatrix().mapRect(bounds);
            if (current == outgoing) {
                bounds.offset(0, -outgoing.getTranslationY());
            }
            bounds.offset(current.getLeft(), current.getTop());
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                return;
            }
            current = (View) parent;
            bounds.offset(-current.getScrollX(), -current.getScrollY());
        }

        to.set(bounds);
    }

    private void updateSourceBounds() {
        if (sheet == null) {
            updateSourceBounds(source, outgoing, root, from);
        } else if (source.isAttachedToWindow() && source.getRootView() == root.getRootView()) {
            from.set(bounds(source, root));
            // Adjusts for the sheet's pan and exit offsets so from stays where the source is
            // shown.
            from.offset(0, sheet.currentPanTranslationY - sheet.getGramSendExitTranslationY());
        }
    }
}
