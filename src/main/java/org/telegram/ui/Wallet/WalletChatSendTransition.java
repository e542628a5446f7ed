/*
 * Flies a 60dp diamond from a source view's bounds to the diamond slot of the chat action cell for
 * a transaction, while the send sheet, or the outgoing view, slides out. The constructor adds a
 * full-size overlay to root holding a flat WalletDiamondView and a WalletDiamondTextureView, then
 * awaitLanding polls once per frame until both diamonds and the landing slot are ready and on
 * screen. If that takes too long it plays a short run with both diamonds hidden instead. A 600 ms
 * linear animator drives drawFrame along a curved path, cross-fading the flat diamond into the
 * textured one. finish runs once on end or cancel, restores shared view state, runs completion and
 * later removes the overlay.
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
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.Cells.ChatActionCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.ChatAttachAlert;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.GLIcon.WalletDiamondTextureView;

/**
 * Flies the wallet diamond from the closing send sheet to the sent message's
 * action cell. The landing cell is looked up again on every frame.
 */
public final class WalletChatSendTransition {
    private final ChatAttachAlert sheet;
    private final ViewGroup root;
    private final FrameLayout overlay;
    private final WalletDiamondView source;
    private final View outgoing;
    /**
     * Captured once at construction: finish restores it to source, and the flying diamond starts
     * at this alpha; at .01 or below the flight never starts.
     */
    private final float sourceAlpha;
    private final WalletDiamondView diamond;
    private final WalletDiamondTextureView coolDiamond;
    private final WalletSendParticles particles = new WalletSendParticles();
    /**
     * Applied to twice the animated value, so the exit motion completes at value .5, the first 300
     * ms.
     */
    private final PathInterpolator exitCurve = new PathInterpolator(0.30f, 0f, 0.80f, 0.15f);
    private final AnimatorSet animation = new AnimatorSet();
    private final RectF from;
    private final RectF to = new RectF();
    private final ChatActivity chat;
    private final TL_wallet.walletTransaction transaction;
    private final Runnable completion;
    /**
     * Uptime baseline for the 700 ms limit on waiting for a landing slot.
     */
    private final long created = SystemClock.uptimeMillis();
    /**
     * Cell currently asked to hold its diamond for the flight; whenever it is replaced, the
     * previous cell gets holdDiamondForFlight(false).
     */
    private ChatActionCell landing;
    private final Runnable awaitLanding = this::awaitLanding;
    private boolean ready;
    /**
     * Set once the animator has been started, by either the flight or the fallback run, which ends
     * the awaitLanding polling.
     */
    private boolean started;
    /**
     * Makes finish run its body only once and stops drawFrame from touching views afterwards.
     */
    private boolean finished;
    private boolean renderFailed;
    /**
     * Last value at which drawFrame had a valid target; finish needs it to reach 1 before playing
     * the landing bounce.
     */
    private float progress;

    private WalletChatSendTransition(ViewGroup root, View outgoing, WalletDiamondView source, ChatActivity chat,
                                     TL_wallet.walletTransaction transaction, Runnable completion, ChatAttachAlert sheet) {
        this.sheet = sheet;
        this.root = root;
        this.outgoing = outgoing;
        this.source = source;
        sourceAlpha = source.getAlpha();
        this.chat = chat;
        this.transaction = transaction;
        this.completion = completion;
        // Bounds of source in root's coordinates; updateSourceBounds may replace them at once, for
        // example with the sheet's pan offset.
        from = WalletSendTransition.bounds(source, root);
        updateSourceBounds();
        overlay = new FrameLayout(root.getContext()) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                canvas.save();
                // Particle coordinates are in root space, so the canvas is shifted back by the
                // overlay's own offset inside root.
                canvas.translate(-getLeft(), -getTop());
                particles.draw(canvas);
                canvas.restore();
                super.dispatchDraw(canvas);
                if (particles.isActive()) {
                    // Keeps redrawing while particles live, including after finish has removed
                    // both diamonds.
                    postInvalidateOnAnimation();
                }
            }
        };
        overlay.setClipChildren(false);
        overlay.setClipToPadding(false);
        // A clickable overlay absorbs touches during the flight; finish turns this off.
        overlay.setClickable(true);

        diamond = new WalletDiamondView(root.getContext(), 60, true);
        diamond.setContinuousRotation(540f);
        // Starts at the source's current rotation so swapping source for diamond shows no jump.
        diamond.copyRotationFrom(source);
        diamond.setAlpha(0f);
        overlay.addView(diamond, LayoutHelper.createFrame(60, 60, Gravity.LEFT | Gravity.TOP));

        coolDiamond = new WalletDiamondTextureView(root.getContext(), this::updateCoolPose) {
            @Override
            public void onRenderError() {
                renderFailed = true;
            }
        };
        // Near-zero but not zero; it is set to real 0 only when the flight is abandoned.
        coolDiamond.setAlpha(0.001f);
        coolDiamond.setPaused(false);
        overlay.addView(coolDiamond, LayoutHelper.createFrame(60, 60, Gravity.LEFT | Gravity.TOP));
        root.addView(overlay, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        position(from.centerX(), from.centerY(), from.width());

        diamond.whenReady(() -> ready = true);
        ValueAnimator value = ValueAnimator.ofFloat(0f, 1f);
        value.setDuration(600);
        value.setInterpolator(new LinearInterpolator());
        value.addUpdateListener(animator -> drawFrame((float) animator.getAnimatedValue()));
        animation.playTogether(value);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Only in sheet mode is the keyboard hidden when the animation starts.
                if (WalletChatSendTransition.this.sheet != null) {
                    AndroidUtilities.hideKeyboard(source);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finish(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                finish(false);
            }
        });
        // The first check is posted so it runs after the overlay has been added and laid out.
        overlay.post(awaitLanding);
    }

    public WalletChatSendTransition(ChatAttachAlert sheet, WalletDiamondView source, ChatActivity chat,
                                    TL_wallet.walletTransaction transaction, Runnable completion) {
        this(sheet.getContainer(), sheet.getSheetContainer(), source, chat, transaction, completion, sheet);
    }

    public WalletChatSendTransition(ViewGroup root, View outgoing, WalletDiamondView source, ChatActivity chat,
                                    TL_wallet.walletTransaction transaction, Runnable completion) {
        this(root, outgoing, source, chat, transaction, completion, null);
    }

    public AnimatorSet animator() {
        return animation;
    }

    /**
     * Before the set has started, cancelling it would not reach the listener, so finish is called
     * directly.
     */
    public void cancel() {
        if (finished) {
            return;
        }
        if (animation.isStarted()) {
            animation.cancel();
        } else {
            finish(false);
        }
    }

    private void awaitLanding() {
        if (finished || started) {
            return;
        }
        // Source bounds are read again on every poll, so the hidden diamond keeps following the
        // source while waiting.
        updateSourceBounds();
        position(from.centerX(), from.centerY(), from.width());
        ChatActionCell currentLanding = chat.findWalletSendLanding(transaction);
        // A width of 0 means the cell is not laid out yet, so this frame is skipped.
        if (currentLanding != null && currentLanding.getWidth() > 0) {
            if (landing != currentLanding) {
                if (landing != null) {
                    landing.walletActionLayout.holdDiamondForFlight(false);
                }
                landing = currentLanding;
            }
            View slot = landing.walletActionLayout.getDiamondSurface();
            // Both diamonds and the slot's texture view must be ready and the cell must have no
            // pending layout, or the target bounds could be stale.
            if (ready && coolDiamond.isReady() && slot instanceof WalletDiamondTextureView
                && ((WalletDiamondTextureView) slot).isReady() && slot.getWidth() > 0
                && !landing.isLayoutRequested()) {
                to.set(targetBounds(slot));
                // The target centre must lie vertically inside root.
                if (to.centerY() > 0f && to.centerY() < root.getHeight() && sourceAlpha > .01f) {
                    started = true;
                    landing.walletActionLayout.holdDiamondForFlight(true);
                    diamond.copyRotationFrom(source);
                    diamond.setAlpha(sourceAlpha);
                    // The source is hidden so the overlay diamond visibly takes its place.
                    source.setAlpha(0f);
                    particles.burst(from.centerX(), from.centerY());

                    animation.start();
                    return;
                }
                // A rejected target is cleared, so drawFrame and finish treat it as no target.
                to.setEmpty();
            }
        }
        // Falls back after 700 ms, a texture render error or a detached root: with both diamonds
        // hidden, the 180 ms run still animates the exit and reaches finish.
        if (SystemClock.uptimeMillis() - created > 700 || renderFailed || !root.isAttachedToWindow()) {
            started = true;
            diamond.setAlpha(0f);
            coolDiamond.setAlpha(0f);
            animation.setDuration(180);
            animation.start();
        } else {
            // Polls again on the next animation frame.
            overlay.postOnAnimation(awaitLanding);
        }
    }

    private void finish(boolean succeeded) {
        if (finished) {
            return;
        }
        finished = true;
        // Drops any pending poll, which matters when cancel arrives before the flight started.
        overlay.removeCallbacks(awaitLanding);
        diamond.whenReady(null);
        if (landing != null) {
            landing.walletActionLayout.holdDiamondForFlight(false);
            // The bounce plays only after a full, successful flight to a valid target whose cell
            // is attached and still shows this transaction.
            if (succeeded && progress >= 1f && !to.isEmpty() && landing.isAttachedToWindow()
                && GramWallet.messageMatchesTransaction(landing.getMessageObject(), transaction)) {
                float peak = Math.min(from.centerY(), to.centerY()) - AndroidUtilities.dp(150);
                // Twice the drop from the arc peak over .6, divided by density: for example with
                // from.y 800 px, to.y 600 px and density 3, the peak is 600 − 450 = 150 and
                // velocity = 450 × 2 / .6 / 3 = 500.
                float velocity = (to.centerY() - peak) * 2f / .6f / AndroidUtilities.density;
                landing.walletActionLayout.playLanding(velocity);
            }
        }
        coolDiamond.setPaused(true);
        overlay.removeView(coolDiamond);
        diamond.setPaused(true);
        overlay.removeView(diamond);
        overlay.setClickable(false);
        source.setAlpha(sourceAlpha);
        // Puts the outgoing view back (the layout shows the next screen in it) or leaves the sheet
        // in its final exit state, whether or not the flight ran.
        if (sheet == null) {
            outgoing.setTranslationY(0f);
        } else {
            sheet.setGramSendTransitionProgress(1f);
        }
        ViewGroup host = root;
        // While particles are still active after a successful sheet flight, the overlay moves into
        // the chat's parent layout view, offset by the difference between the two views' screen
        // positions so the particles stay put on screen.
        if (sheet != null && succeeded && particles.isActive() && chat.getParentLayout() != null) {
            ViewGroup parent = chat.getParentLayout().getView();
            if (parent.isAttachedToWindow()) {
                int[] oldLocation = new int[2];
                int[] newLocation = new int[2];
                root.getLocationOnScreen(oldLocation);
                parent.getLocationOnScreen(newLocation);
                root.removeView(overlay);
                overlay.setTranslationX(oldLocation[0] - newLocation[0]);
                overlay.setTranslationY(oldLocation[1] - newLocation[1]);
                parent.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                host = parent;
            }
        }
        completion.run();
        ViewGroup finalHost = host;
        // The overlay is removed 650 ms later from whichever view now hosts it, giving active
        // particles that long to keep drawing.
        AndroidUtilities.runOnUIThread(() -> finalHost.removeView(overlay), 650);
    }

    private void drawFrame(float value) {
        if (finished) {
            return;
        }
        updateSourceBounds();
        // For example, value .25 feeds .5 into the curve, and from value .5 on the exit stays at
        // 1.
        float exit = exitCurve.getInterpolation(Math.min(1f, value * 2f));
        if (sheet != null) {
            sheet.setGramSendTransitionProgress(exit);
        } else {
            outgoing.setTranslationY(outgoing.getHeight() * exit);
        }
        // Without a target, as in the fallback run, only the exit animates.
        if (landing == null || to.isEmpty()) {
            return;
        }
        // The landing cell is looked up again each frame, and a replaced cell releases its held
        // diamond.
        ChatActionCell currentLanding = chat.findWalletSendLanding(transaction);
        if (currentLanding != landing) {
            landing.walletActionLayout.holdDiamondForFlight(false);
            landing = currentLanding;
        }
        if (landing == null || renderFailed) {
            to.setEmpty();
            diamond.setAlpha(0f);
            coolDiamond.setAlpha(0f);
            return;
        }
        // Re-asserted each frame because the landing cell may have just changed.
        landing.walletActionLayout.holdDiamondForFlight(true);
        View slot = landing.walletActionLayout.getDiamondSurface();
        if (slot == null || !slot.isAttachedToWindow()) {
            to.setEmpty();
            diamond.setAlpha(0f);
            coolDiamond.setAlpha(0f);
            return;
        }
        to.set(targetBounds(slot));
        progress = value;
        float fade = Math.max(0f, Math.min(1f, (value - .25f) / .5f));
        // Smoothstep cross-fade over values .25 to .75: value .375 gives .25, then .0625 × 2.5 =
        // .156.
        fade = fade * fade * (3f - 2f * fade);
        diamond.setAlpha(sourceAlpha * (1f - fade));
        coolDiamond.setAlpha(fade);
        updateCoolPose();

        float inverse = 1f - value;
        // Quadratic Bézier whose control point is 35% of the way across and 150dp above the higher
        // of the two centres; the size interpolates linearly.
        float controlX = from.centerX() + (to.centerX() - from.centerX()) * .35f;
        float controlY = Math.min(from.centerY(), to.centerY()) - AndroidUtilities.dp(150);
        float x = inverse * inverse * from.centerX() + 2f * inverse * value * controlX + value * value * to.centerX();
        float y = inverse * inverse * from.centerY() + 2f * inverse * value * controlY + value * value * to.centerY();
        position(x, y, from.width() + (to.width() - from.width()) * value);

        // Trail particles stop after 92% so none are emitted over the landing slot.
        if (value < .92f) {
            particles.trail(x, y);
        }
        overlay.invalidate();
    }

    private void position(float x, float y, float size) {
        float base = AndroidUtilities.dp(60);
        // Converts into overlay coordinates; both views are 60dp at the top-left, so half that
        // size is subtracted to centre them, and a 90dp size gives scale 1.5 about the default
        // centre pivot.
        float left = x - overlay.getLeft();
        float top = y - overlay.getTop();
        diamond.setTranslationX(left - base / 2f);
        diamond.setTranslationY(top - base / 2f);
        float scale = size / base;
        diamond.setScaleX(scale);
        diamond.setScaleY(scale);
        coolDiamond.setTranslationX(diamond.getTranslationX());
        coolDiamond.setTranslationY(diamond.getTranslationY());
        coolDiamond.setScaleX(scale);
        coolDiamond.setScaleY(scale);
    }

    private RectF targetBounds(View slot) {
        if (sheet == null) {
            return WalletSendTransition.bounds(slot, root);
        }
        // In sheet mode the slot is measured inside its own root view, then shifted by the
        // difference between that root's and root's screen positions.
        ViewGroup slotRoot = (ViewGroup) slot.getRootView();
        RectF bounds = WalletSendTransition.bounds(slot, slotRoot);
        int[] slotLocation = new int[2];
        int[] rootLocation = new int[2];
        slotRoot.getLocationOnScreen(slotLocation);
        root.getLocationOnScreen(rootLocation);
        bounds.offset(slotLocation[0] - rootLocation[0], slotLocation[1] - rootLocation[1]);
        return bounds;
    }

    private void updateCoolPose() {
        // The texture view gets this callback before the field is assigned, so a call made during
        // its construction is ignored.
        if (coolDiamond == null) {
            return;
        }
        float sourceYaw = diamond.getFlightYaw();
        float sourcePitch = diamond.getFlightPitch();
        float yaw = sourceYaw;
        float pitch = sourcePitch;
        if (landing != null) {
            // Over progress .55 to 1 the pose is smoothstep-blended toward the landing's pose.
            float blend = Math.max(0f, Math.min(1f, (progress - .55f) / .45f));
            blend = blend * blend * (3f - 2f * blend);
            float targetYaw = landing.walletActionLayout.getFlightYaw();
            // IEEEremainder gives the shortest signed turn: from yaw 0.1 to target 6.2 the delta
            // is about −0.18 rather than 6.1.
            float delta = (float) Math.IEEEremainder(targetYaw - yaw, Math.PI * 2f);
            yaw += delta * blend;
            pitch += (landing.walletActionLayout.getFlightPitch() - pitch) * blend;
        }
        coolDiamond.setPose(yaw, pitch, true, true);
    }

    private void updateSourceBounds() {
        if (!source.isAttachedToWindow() || source.getRootView() != root.getRootView()) {
            // Source is detached or in another window: keep the last known bounds.
            return;
        }
        if (sheet == null) {
            WalletSendTransition.updateSourceBounds(source, outgoing, root, from);
            return;
        }
        from.set(WalletSendTransition.bounds(source, root));
        // Adds the sheet's current pan translation and subtracts its exit translation, so from
        // tracks where the source appears on screen.
        from.offset(0f, sheet.currentPanTranslationY - sheet.getGramSendExitTranslationY());
    }
}
