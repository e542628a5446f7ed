/*
 * Drives Android's system picture-in-picture for one activity on behalf of PipCoordinator. update
 * picks a candidate session from the coordinator's list and pushes its aspect ratio, source-rect
 * hint, remote actions and auto-enter flag into the activity's PiP params. Activity callbacks then
 * move that session through startEnter, completeEnter and either exitToApp or closeFromSystem.
 * While a session is active, its video sits in a SystemPipLayout added to the decor view, either
 * as a content-supplied system view or as a PipTextureView taken from the floating window or the
 * primary player. attach must come first, detach undoes it, and session.state is 2 only while this
 * host holds the session.
 */
package org.telegram.utils.pip;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.PictureInPictureUiState;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.PipBuilderFactory;
import org.telegram.messenger.utils.WindowVisibilityManager;
import org.telegram.ui.ActionBar.SurfaceTextureFactory;

final class SystemHost {

    /*
       ============
       Identifiers
       ============
     */

    private static final String ACTION_INTENT = "org.telegram.utils.pip.ACTION";
    /**
     * Extra key for the PipAction id. buildActions writes it and actionReceiver reads it back,
     * with -1 when it is missing.
     */
    private static final String EXTRA_ACTION_ID = "action_id";

    /**
     * Bounds for the aspect ratio in buildParams: 400x1000 (0.4) is replaced by 45:100 and
     * 2600x1000 (2.6) by 235:100.
     */
    private static final float MIN_RATIO = 45 / 100f;
    private static final float MAX_RATIO = 235 / 100f;

    /*
       ======
       State
       ======
     */

    @Nullable
    private PipSession candidate;

    /**
     * Session currently handed to system PiP, from startEnter until exitToApp, onSessionDismissed
     * or detach clears it; while it is null, candidate is the session that params are prepared
     * for.
     */
    @Nullable
    private PipSession active;

    /**
     * Texture view moved into the layout when the session has no system view; on exit it goes back
     * to the floating window or to the primary content.
     */
    @Nullable
    private PipTextureView activeTarget;

    /**
     * View created by the content for PiP; when set, exitToApp takes the
     * onSystemExit/releaseSystemView path instead of handing a texture back.
     */
    @Nullable
    private View activeSystemView;

    private final PipCoordinator coordinator;

    /**
     * True while params were set for a candidate, so update resets them once, and only once, when
     * no candidate is left.
     */
    private boolean isOwner;
    /**
     * Set only by completeEnter, so onSessionDismissed sends the task back only after entry
     * actually finished.
     */
    private boolean isInPip;
    /**
     * True between startEnter and completeEnter; update skips applyParams meanwhile, and
     * completeEnter applies the postponed params.
     */
    private boolean entering;

    /*
       ==========
       Framework
       ==========
     */

    @Nullable
    private Activity activity;

    @Nullable
    private WindowVisibilityManager.Controller contentVisibility;

    @Nullable
    private SystemPipLayout layout;

    @Nullable
    private MediaSession mediaSession;

    /**
     * The receiver is registered lazily on the first non-empty action list and unregistered in
     * detach.
     */
    private boolean receiverRegistered;

    /*
       ========
       Caches
       ========
     */

    private final Rect tmpRect = new Rect();
    private final RectF tmpRectF = new RectF();
    private final int[] tmpLocation = new int[2];

    /**
     * Source-rect hint from the last measurement; buildParams stops re-measuring once the session
     * state is 2 and keeps reusing this value.
     */
    private final Rect lastHint = new Rect();

    /**
     * Key of the params last passed to the activity; applyParams compares paramsKey with it to
     * skip identical updates.
     */
    @Nullable
    private String appliedParamsKey;

    /**
     * Key of the params built last, made from ratio, hint, action titles and enabled flags, and
     * the auto-enter flag.
     */
    @Nullable
    private String paramsKey;
    private final StringBuilder keyBuilder = new StringBuilder();

    private boolean lastHintValid;

    /**
     * Scratch list filled by getSystemActions and cleared again after every buildActions call.
     */
    private final ArrayList<PipAction> actionsTmp = new ArrayList<>();

    /*
     ==========
     Receivers
     ==========
   */

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_INTENT.equals(intent.getAction())) return;

            // Before entry, the action buttons belong to the candidate's params, so taps are
            // routed there when nothing is active.
            PipSession target = active != null ? active : candidate;
            if (target != null) {
                target.content.onSystemAction(intent.getIntExtra(EXTRA_ACTION_ID, -1));
            }
        }
    };

    /*
       ================
       Public lifecycle
       ================
     */

    public SystemHost(PipCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    public void attach(@NonNull Activity activity, @Nullable WindowVisibilityManager.Controller contentVisibility) {
        this.activity = activity;
        this.contentVisibility = contentVisibility;
        // Forgetting the applied key forces the next applyParams to push params to this activity
        // even if they equal the previous ones.
        this.appliedParamsKey = null;

        // Added to the decor view so the layout can cover the whole window during PiP.
        layout = new SystemPipLayout(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layout);
    }

    public void detach() {
        // Releases the media session, unregisters the receiver, removes the layout and destroys
        // the visibility controller before dropping all session references.
        releaseMediaSession();

        if (receiverRegistered && activity != null) {
            // Cleared before unregistering, so a failing unregister is logged once and never
            // retried.
            receiverRegistered = false;
            try {
                activity.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }

        if (layout != null) {
            AndroidUtilities.removeFromParent(layout);
            layout = null;
        }

        if (contentVisibility != null) {
            contentVisibility.destroy();
            contentVisibility = null;
        }

        activity = null;
        candidate = null;
        active = null;
        activeTarget = null;
        isOwner = false;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void onStop() {
    }

    public void onResume() {
        // Resumed while a session is active but outside PiP means the system has already left PiP,
        // so the content is handed back.
        if (active != null && activity != null && !AndroidUtilities.isInPictureInPictureMode(activity)) {
            exitToApp();
        }
    }

    public void onPause() {
        // With auto-enter the system enters PiP on its own; if pause finds the activity already in
        // PiP with nothing active, the candidate's transition starts here.
        if (activity != null && PipEnvironment.useAutoEnter() && active == null && candidate != null && AndroidUtilities.isInPictureInPictureMode(activity)) {
            startEnter(candidate);
        }
    }

    public void onUserLeaveHint() {
        // Manual entry path, used only on API 26+ when auto-enter is off and no session is active.
        if (activity == null || Build.VERSION.SDK_INT < 26) {
            return;
        }

        if (PipEnvironment.useAutoEnter() || active != null) {
            return;
        }

        update();

        if (candidate != null) {
            // Params are built before startEnter because startEnter sets state to 2; after that
            // buildParams would stop measuring the hint and would turn auto-enter off.
            final PictureInPictureParams params = buildParams(candidate);

            startEnter(candidate);

            try {
                // If the system refuses, exitToApp undoes everything startEnter changed.
                if (!activity.enterPictureInPictureMode(params)) {
                    exitToApp();
                }
            } catch (Exception e) {
                FileLog.e(e);
                exitToApp();
            }
        }
    }

    public void onPictureInPictureUiStateChanged(@NonNull Object state) {
        // Takes an Object so callers on any SDK can forward the value; only API 35's
        // PictureInPictureUiState is acted on, starting the transition as soon as it is under way.
        if (Build.VERSION.SDK_INT < 35 || !(state instanceof PictureInPictureUiState)) {
            return;
        }

        if (((PictureInPictureUiState) state).isTransitioningToPip() && active == null && candidate != null) {
            startEnter(candidate);
        }
    }

    public void onPictureInPictureModeChanged(boolean inPip) {
        // A mode change with nothing active starts entering the candidate; if active is still null
        // (no candidate, or startEnter bailed), there is nothing to finish.
        if (active == null) {
            if (inPip && candidate != null) {
                startEnter(candidate);
            }
            if (active == null) {
                return;
            }
        }

        if (inPip) {
            completeEnter();
        } else if (coordinator.isActivityStarted()) {
            exitToApp();
        } else {
            closeFromSystem();
        }
    }

    public boolean enterNow(@NonNull PipSession session) {
        // Returns true only when the system accepted the request; any failure after startEnter is
        // rolled back through exitToApp.
        if (activity == null || Build.VERSION.SDK_INT < 26 || active != null || !PipEnvironment.canUseSystemPip(activity)) {
            return false;
        }

        final PictureInPictureParams params = buildParams(session);

        startEnter(session);

        try {
            if (activity.enterPictureInPictureMode(params)) {
                return true;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }

        exitToApp();
        return false;
    }

    public void onSessionDismissed(@NonNull PipSession session, int reason) {
        if (session == candidate) {
            candidate = null;
        }

        if (session == active) {
            // References are cleared first, and the layout drops its target before the surface
            // texture and system view are released.
            PipTextureView returnTarget = activeTarget;
            View systemView = activeSystemView;

            active = null;
            activeTarget = null;
            activeSystemView = null;

            if (layout != null) layout.setTarget(null, null);
            if (returnTarget != null) returnTarget.releaseSurfaceTexture();
            if (systemView != null) session.content.releaseSystemView(systemView);

            // When the dismissed session was really shown in PiP, the task is moved back so the
            // PiP window goes away with it.
            if (activity != null && isInPip && AndroidUtilities.isInPictureInPictureMode(activity)) {
                activity.moveTaskToBack(false);
            }

            isInPip = false;
            if (contentVisibility != null) contentVisibility.setHidden(false);
        }
    }

    public void update() {
        if (activity == null || Build.VERSION.SDK_INT < 26) {
            return;
        }

        // While active, params are refreshed (except mid-entry) along with the media session;
        // otherwise the candidate is chosen again on every call.
        if (active != null) {
            if (!entering) {
                applyParams(active);
            }
            updateMediaSession(active);
        } else {
            candidate = findCandidate();
            if (candidate != null) {
                isOwner = true;
                applyParams(candidate);
            } else if (isOwner) {
                isOwner = false;
                appliedParamsKey = null;
                AndroidUtilities.resetPictureInPictureParams(activity);
            }
            updateMediaSession(candidate);
        }
    }

    /*
       ========================
       Enter transition
       ========================
     */

    private void startEnter(@NonNull PipSession session) {
        // Without a layout or an activity nothing changes, so callers then see active still null.
        if (layout == null || activity == null) {
            return;
        }

        PipCoordinator.log("system: start enter, from state " + session.state);

        final Rect sourceRect = new Rect();
        // The source rect is read before active and state change. An empty rect makes the layout
        // fill the container.
        if (!getSourceRect(session, sourceRect)) sourceRect.setEmpty();

        active = session;
        candidate = null;
        entering = true;

        // Saved so exitToApp can restore the state the session had before system PiP.
        session.stateBeforeSystem = session.state;

        // Only sessions without a floating window get a content-created system view.
        View systemView = session.floating == null ? session.content.createSystemView(activity) : null;
        PipTextureView target = null;
        // With no source rect, a system view would fill the window before PiP starts, so it stays
        // invisible and app content stays shown until completeEnter.
        final boolean keepHidden = systemView != null && sourceRect.isEmpty();

        if (contentVisibility != null && !keepHidden) {
            contentVisibility.setHidden(true);
        }

        if (systemView != null) {
            if (keepHidden) {
                systemView.setVisibility(View.INVISIBLE);
            }
            layout.setTarget(systemView, sourceRect);
            session.content.onSystemEnter(systemView);
        } else if (session.state == 1 && session.floating != null) {
            target = session.floating.detachForSystem();
            layout.setTarget(target, sourceRect);
        } else {
            target = new PipTextureView(activity);
            layout.setTarget(target, sourceRect);
            session.content.releasePrimary(target);
        }

        // Keeps the layout above other decor children.
        layout.bringToFront();
        activeTarget = target;
        activeSystemView = systemView;

        session.state = 2;
    }

    private void completeEnter() {
        PipCoordinator.log("system: complete enter");
        isInPip = true;

        // onSystemEntered runs once per entry, since entering is cleared right after.
        if (entering && active != null && activeSystemView != null) {
            active.content.onSystemEntered(activeSystemView);
        }

        if (entering) {
            entering = false;
            // Applies the params postponed during entry; state is now 2, so auto-enter is off and
            // the saved hint is reused.
            if (active != null && Build.VERSION.SDK_INT >= 26) {
                applyParams(active);
            }
        }

        if (contentVisibility != null) contentVisibility.setHidden(true);
        if (activeSystemView != null) activeSystemView.setVisibility(View.VISIBLE);
        if (layout != null) layout.requestLayout();
    }

    private void exitToApp() {
        // All host state is cleared first; the texture path and the system-view path differ only
        // in how the content gets its surface back.
        final PipSession session = active;
        final PipTextureView target = activeTarget;
        final View systemView = activeSystemView;

        PipCoordinator.log("system: exit to app");
        active = null;
        activeTarget = null;
        activeSystemView = null;
        isInPip = false;
        entering = false;

        if (contentVisibility != null) contentVisibility.setHidden(false);
        if (layout != null) layout.setTarget(null, null);

        if (session == null || systemView == null) {
            if (session != null && target != null) {
                // A session that was floating gets its texture back in the floating window;
                // otherwise it returns to state 0 and the primary gets the surface, or a fresh one
                // on API 26+. If none is available, restorePrimary is not called.
                if (session.stateBeforeSystem == 1 && session.floating != null) {
                    session.state = 1;
                    session.floating.attachAfterSystem(target);
                } else {
                    session.state = 0;
                    SurfaceTexture texture = target.takeSurfaceTexture();
                    if (texture == null && Build.VERSION.SDK_INT >= 26) {
                        texture = SurfaceTextureFactory.createSurfaceTexture(false);
                    }
                    if (texture != null) {
                        session.content.restorePrimary(texture);
                    }
                }
            }
            // Lets the coordinator recompute after the session returns.
            coordinator.invalidateSystem();
            return;
        }

        // The system-view path restores the saved state directly and releases the view after
        // onSystemExit.
        session.state = session.stateBeforeSystem;
        session.content.onSystemExit(systemView);
        session.content.releaseSystemView(systemView);

        coordinator.invalidateSystem();
    }

    private void closeFromSystem() {
        // Unlike exitToApp, it leaves active, activeTarget and the layout target alone; they are
        // cleared when onSessionDismissed is called for this session.
        PipCoordinator.log("system: closed by the user");
        isInPip = false;
        entering = false;

        if (contentVisibility != null) contentVisibility.setHidden(false);

        PipSession session = active;
        if (session != null) {
            session.dismiss();
        }
    }

    /*
       ================
       Helper methods
       ================
     */

    @Nullable
    private PipSession findCandidate() {
        // Returns null when system PiP is unavailable or when the overlay permission is granted.
        if (!PipEnvironment.canUseSystemPip(activity) || PipEnvironment.canDrawOverlays(activity)) {
            return null;
        }

        final ArrayList<PipSession> sessions = coordinator.getSessions();
        PipSession result = null;

        // Three passes, newest session first. The first visible state-0 primary that needs PiP
        // wins at once; next, the highest-priority state-1 session in a non-overlay float; last,
        // the highest-priority state-0 session that can enter without UI.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            final PipSession session = sessions.get(i);
            if (session.state != 0 || session.content.getFloatingView() != null) {
                continue;
            }
            if (session.content.isPrimaryVisible() && session.content.needsPipOutsideApp()) {
                return session;
            }
        }

        for (int i = sessions.size() - 1; i >= 0; i--) {
            final PipSession session = sessions.get(i);
            if (session.state != 1 || !session.content.needsPipOutsideApp()) {
                continue;
            }
            final boolean foreignFloat = session.floating != null
                    ? (!session.floating.isOverlay() && !session.floating.hasFloatingView())
                    : (session.ownFloating && !session.ownFloatingOverlay);
            // The comparison is strict, so on equal priority the session nearer the end of the
            // list, which is visited first, is kept.
            if (foreignFloat && (result == null || session.content.getPriority() > result.content.getPriority())) {
                result = session;
            }
        }

        if (result != null) return result;

        for (int i = sessions.size() - 1; i >= 0; i--) {
            final PipSession session = sessions.get(i);
            if (session.state == 0
                    && session.content.canEnterWithoutUi()
                    && session.content.needsPipOutsideApp()
                    && (result == null || session.content.getPriority() > result.content.getPriority())) {
                result = session;
            }
        }

        return result;
    }

    private boolean getSourceRect(@NonNull PipSession session, @NonNull Rect out) {
        // Returns false when there is no activity, or when the rect is empty, lies outside the
        // decor or loses its shape in clipping; out may still hold a partial rect then.
        if (activity == null) {
            return false;
        }

        if (session.isFloating()) {
            session.floating.getRect(tmpRectF);
            tmpRectF.round(out);
        } else {
            session.content.getPrimaryVideoRect(out);
        }

        if (out.isEmpty()) {
            return false;
        }

        final View decor = activity.getWindow().getDecorView();
        decor.getLocationOnScreen(tmpLocation);
        // Shifted by the decor's screen position, so the rect is treated as screen coordinates and
        // ends up in decor coordinates.
        out.offset(-tmpLocation[0], -tmpLocation[1]);

        final float ratio = (float) out.width() / out.height();
        if (!out.intersect(0, 0, decor.getWidth(), decor.getHeight())) {
            return false;
        }

        // Clipping must keep the aspect within 2%: 1000x500 (2.0) clipped to 1000x400 (2.5) gives
        // 0.25 and is rejected.
        return Math.abs((float) out.width() / out.height() / ratio - 1f) < 0.02f;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void applyParams(@NonNull PipSession session) {
        final PictureInPictureParams params = buildParams(session);

        // Pushes params only when their key changed, which avoids repeated calls to the system on
        // every update.
        if (paramsKey == null || !paramsKey.equals(appliedParamsKey)) {
            appliedParamsKey = paramsKey;
            AndroidUtilities.setPictureInPictureParams(activity, params);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private PictureInPictureParams buildParams(@NonNull PipSession session) {
        // Besides returning params, it updates paramsKey and, before entry, lastHint; applyParams
        // depends on both side effects.
        final PictureInPictureParams.Builder builder = PipBuilderFactory.createBuilder();
        final StringBuilder key = this.keyBuilder;
        key.setLength(0);

        final int width = session.content.getContentWidth();
        final int height = session.content.getContentHeight();

        // A zero or negative dimension leaves the aspect ratio unset and keeps it out of the key.
        if (width > 0 && height > 0) {
            final float ratio = (float) width / height;
            final Rational rational;
            // For 300x1000, 0.3 becomes 45:100; for 1920x1080, 1.78 passes through as 1920/1080.
            if (ratio < MIN_RATIO) {
                rational = new Rational(45, 100);
            } else if (ratio > MAX_RATIO) {
                rational = new Rational(235, 100);
            } else {
                rational = new Rational(width, height);
            }
            builder.setAspectRatio(rational);
            key.append(rational);
        }

        // The hint is measured only before entry; once state is 2, lastHint and lastHintValid stay
        // as they were.
        if (session.state != 2) {
            lastHintValid = getSourceRect(session, lastHint);
        }

        if (lastHintValid) {
            builder.setSourceRectHint(lastHint);
            key.append('|').append(lastHint.toShortString());
        }

        final ArrayList<RemoteAction> actions = buildActions(session);
        builder.setActions(actions);
        for (int i = 0; i < actions.size(); i++) {
            final RemoteAction action = actions.get(i);
            key.append('|').append(action.getTitle())
                    .append(action.isEnabled());
        }

        if (Build.VERSION.SDK_INT >= 31) {
            // Auto-enter is switched off once the session is already in system PiP.
            final boolean autoEnter = PipEnvironment.useAutoEnter() && session.state != 2;
            builder.setAutoEnterEnabled(autoEnter);
            key.append('|').append(autoEnter);
        }

        paramsKey = key.toString();
        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private ArrayList<RemoteAction> buildActions(@NonNull PipSession session) {
        // A new list per call; actionsTmp gets the activity's maximum action count, so the content
        // can limit itself.
        final ArrayList<RemoteAction> result = new ArrayList<>();
        actionsTmp.clear();
        session.content.getSystemActions(actionsTmp, activity.getMaxNumPictureInPictureActions());

        for (int i = 0; i < actionsTmp.size(); i++) {
            final PipAction item = actionsTmp.get(i);

            final Intent intent = new Intent(ACTION_INTENT);
            intent.setPackage(activity.getPackageName());
            intent.putExtra(EXTRA_ACTION_ID, item.id);

            // Using item.id as the request code keeps one PendingIntent per action, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            final PendingIntent pending = PendingIntent.getBroadcast(
                    activity, item.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            final RemoteAction action = PipRemoteActions.createRemoteAction(
                    Icon.createWithResource(activity, item.iconRes),
                    item.title,
                    item.title,
                    pending
            );
            action.setEnabled(item.enabled);
            result.add(action);
        }

        actionsTmp.clear();

        // Registered on the first non-empty list only; on API 33+ it is marked not exported.
        if (!result.isEmpty() && !receiverRegistered) {
            receiverRegistered = true;
            final IntentFilter filter = new IntentFilter(ACTION_INTENT);
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(actionReceiver, filter);
            }
        }
        return result;
    }

    private void releaseMediaSession() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    private void updateMediaSession(@Nullable PipSession session) {
        // No session, or a session without a player, releases any existing media session.
        Player player = session != null ? session.content.getMediaSessionPlayer() : null;
        if (player == null) {
            releaseMediaSession();
            return;
        }

        // A session is reused while the player is the same; otherwise the old one is released
        // first because the new one uses the same fixed id. A build failure is logged and leaves
        // mediaSession null.
        if (mediaSession == null || mediaSession.getPlayer() != player) {
            releaseMediaSession();
            try {
                mediaSession = new MediaSession.Builder(activity, player)
                        .setId("utils-pip-media-session")
                        .build();
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }
}
