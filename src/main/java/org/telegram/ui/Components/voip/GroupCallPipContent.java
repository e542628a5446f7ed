/*
 * Runs the live group call as one picture-in-picture content. The static update() keeps a single
 * instance, registers it with PipCoordinator, re-plans its shape and invalidates the session; it
 * releases everything once the call ends or starts hanging up. Before a system window exists,
 * planAspect predicts the container shape from the participants' videos, and
 * getContentWidth/getContentHeight report that shape. Once the system creates and enters its view,
 * a MosaicView takes over. Every 250 ms it compares the wanted video streams with its tiles, lays
 * them out through MosaicLayout and animates between layouts. Each Tile feeds one endpoint's
 * frames from VoIPService into its own renderer, falling back to an avatar when frames stop.
 */
package org.telegram.ui.Components.voip;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.voip.VideoCapturerDevice;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.GroupCallPip;
import org.telegram.ui.Components.SeekSpeedDrawable;
import org.telegram.ui.GroupCallActivity;
import org.telegram.utils.pip.MosaicLayout;
import org.telegram.utils.pip.PipAction;
import org.telegram.utils.pip.PipContent;
import org.telegram.utils.pip.PipContentBridge;
import org.telegram.utils.pip.PipCoordinator;
import org.telegram.utils.pip.PipSession;
import org.telegram.utils.pip.PipTextureView;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Driven from outside through the static update() and onBubbleChanged(). The instance keeps
 * per-content state: the coordinator session, the planned shape and the system view while it is
 * shown.
 */
public class GroupCallPipContent implements PipContent {

    /**
     * Key of the lone tile that stands for the whole call when nobody has video. Tile keys are
     * compared as plain strings, so this key shares its namespace with the video endpoints.
     */
    private static final String AVATAR_KEY = "avatar";
    /**
     * Returned from getPriority() to the coordinator.
     */
    private static final int PRIORITY = 10;
    /**
     * Lower and upper limits on the container's width/height ratio, passed to every MosaicLayout
     * call here except the one that fits the mosaic to the window.
     */
    private static final float MIN_ASPECT = 0.45f;
    private static final float MAX_ASPECT = 2.35f;
    /**
     * Layout weight for screen-sharing streams; camera streams and avatars use 1.
     */
    private static final float PRESENTATION_CROP_WEIGHT = 2f;

    /**
     * The single live content. It is null while there is no call, and update() both creates it and
     * clears it.
     */
    private static GroupCallPipContent instance;

    /**
     * Coordinator handle. It is null after onDismissed() or release(), and update() registers a
     * new one whenever it is null or no longer alive.
     */
    private PipSession session;
    @Nullable
    private String plannedSignature;
    /**
     * Container aspect reported before a system view exists. It is seeded into each new MosaicView
     * and takes back the mosaic's aspect when the system view exits.
     */
    private float plannedAspect = 1f;
    @Nullable
    private MosaicView mosaic;

    /**
     * Orders the streams as the fullscreen participant first, when it has video, then
     * visibleVideoParticipants in list order. The duplicate check is by reference, so only the
     * very same object is skipped. This order feeds the aspect arrays in planAspect and the
     * insertion order of the wanted map in MosaicView.update.
     */
    private static ArrayList<ChatObject.VideoParticipant> collectVideos(@NonNull ChatObject.Call call, long selfId) {
        ArrayList<ChatObject.VideoParticipant> out = new ArrayList<>();
        ChatObject.VideoParticipant full = GroupCallActivity.groupCallInstance != null ? GroupCallActivity.groupCallInstance.getFullscreenVideoParticipant() : null;
        if (full != null && isVideoPresent(call, full, selfId)) {
            out.add(full);
        }
        for (int i = 0; i < call.visibleVideoParticipants.size(); i++) {
            ChatObject.VideoParticipant p = call.visibleVideoParticipants.get(i);
            if (p != full && isVideoPresent(call, p, selfId)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Whether the participant has a video to show: skips the self tile, the "video not available"
     * participant, peers no longer in the call and streams with no endpoint.
     */
    private static boolean isVideoPresent(@NonNull ChatObject.Call call, @NonNull ChatObject.VideoParticipant p, long selfId) {
        if (p == call.videoNotAvailableParticipant || p.participant == null || p.participant.self) {
            return false;
        }
        // The peer must still be in call.participants, so a visible video whose owner has left the
        // call is dropped.
        long peerId = MessageObject.getPeerId(p.participant.peer);
        if (peerId == selfId || call.participants.get(peerId) == null) {
            return false;
        }
        // The presentation flag picks the screen-sharing or camera descriptor. Both that
        // descriptor and the matching endpoint must be present for the stream to count.
        TLRPC.TL_groupCallParticipantVideo media = p.presentation ? p.participant.presentation : p.participant.video;
        return media != null && keyOf(p) != null;
    }

    @Nullable
    private static String keyOf(@NonNull ChatObject.VideoParticipant p) {
        // The endpoint string serves as the tile key, so one participant's camera and screen get
        // separate tiles. A null result makes isVideoPresent reject the stream.
        return p.presentation ? p.participant.presentationEndpoint : p.participant.videoEndpoint;
    }

    /**
     * Returns the speaking peer, other than self, with the greatest lastSpeakTime, or 0 when
     * nobody qualifies. With A at 100 and B at 250 the result is B. The best == 0 test means the
     * first eligible peer is taken even if its time is 0, and a tie keeps the earlier entry.
     */
    private static long pickSpeaker(@NonNull ChatObject.Call call, long selfId) {
        long best = 0;
        long bestTime = 0;
        for (int i = 0; i < call.currentSpeakingPeers.size(); i++) {
            TLRPC.GroupCallParticipant p = call.currentSpeakingPeers.valueAt(i);
            long peerId = call.currentSpeakingPeers.keyAt(i);
            if (p == null || peerId == selfId) {
                continue;
            }
            if (best == 0 || p.lastSpeakTime > bestTime) {
                best = peerId;
                bestTime = p.lastSpeakTime;
            }
        }
        return best;
    }

    public static void update() {
        // The RTMP content is refreshed on every call, before and independently of this content's
        // own teardown checks.
        RtmpStreamPipContent.update();
        VoIPService service = VoIPService.getSharedInstance();
        ChatObject.Call call = service != null ? service.groupCall : null;
        if (service == null || call == null || service.isHangingUp()) {
            // The static field is cleared before release(), so it never points at a content whose
            // session is being released.
            if (instance != null) {
                GroupCallPipContent content = instance;
                instance = null;
                content.release();
            }
            return;
        }
        if (instance == null) {
            instance = new GroupCallPipContent();
        }
        PipSession session = instance.session;
        // A dead or missing session is replaced and then told about the bubble. onBubbleChanged
        // reads instance.session, so it has to run after the assignment.
        if (session == null || !session.isAlive()) {
            instance.session = PipCoordinator.getInstance().register(instance);
            onBubbleChanged();
        }
        // Every update re-plans the shape and invalidates the session, so the coordinator re-reads
        // the size and actions even when the session was already alive.
        instance.planAspect();
        instance.session.invalidate();
    }

    /**
     * Tells a live session whether the in-app GroupCallPip bubble exists and whether it is an
     * overlay. Without a live session nothing happens.
     */
    public static void onBubbleChanged() {
        if (instance != null && instance.session != null && instance.session.isAlive()) {
            GroupCallPip pip = GroupCallPip.getInstance();
            instance.session.setOwnFloating(pip != null, pip != null && pip.isOverlay());
        }
    }

    /**
     * Predicts the mosaic's container aspect without any views. With no videos the arrays still
     * have one slot, with aspect 0 and weight 1, so the layout gets a single cell of unknown
     * shape. It passes no preferred order and 0 as the container aspect, as relayout does when a
     * tile's first aspect arrives.
     */
    private void planAspect() {
        if (mosaic != null) {
            return;
        }
        VoIPService service = VoIPService.getSharedInstance();
        ChatObject.Call call = getCall();
        if (service == null || call == null) {
            return;
        }
        ArrayList<ChatObject.VideoParticipant> videos = collectVideos(call, service.getSelfId());
        float[] aspects = new float[Math.max(1, videos.size())];
        float[] weights = new float[aspects.length];
        Arrays.fill(weights, 1f);
        StringBuilder signature = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            ChatObject.VideoParticipant p = videos.get(i);
            aspects[i] = p.aspectRatio > 0 ? p.aspectRatio : 0;
            weights[i] = p.presentation ? PRESENTATION_CROP_WEIGHT : 1f;
            // Aspects are rounded to hundredths for the signature, so 1.7778 becomes 178, and
            // jitter smaller than that does not trigger a new layout.
            signature.append(keyOf(p)).append(':').append(Math.round(aspects[i] * 100)).append(';');
        }
        String sig = signature.toString();
        if (sig.equals(plannedSignature)) {
            return;
        }
        plannedSignature = sig;
        plannedAspect = MosaicLayout.layout(aspects, weights, MIN_ASPECT, MAX_ASPECT, null, 0).aspect;
    }

    @Override
    public void onDismissed() {
        // The coordinator has dismissed the session, so the field is dropped without calling
        // release().
        session = null;
        // The call screen's window may have been hidden by onSystemEnter; it is shown again here.
        if (GroupCallActivity.groupCallInstance != null && GroupCallActivity.groupCallInstance.getWindow() != null) {
            GroupCallActivity.groupCallInstance.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        // update() is deferred to re-register a session if the call is still running.
        AndroidUtilities.runOnUIThread(GroupCallPipContent::update);
    }

    /**
     * The field is cleared before session.release(), so it never holds a session that is being
     * released.
     */
    private void release() {
        if (session != null) {
            PipSession session = this.session;
            this.session = null;
            session.release();
        }
    }

    @Nullable
    private static ChatObject.Call getCall() {
        VoIPService service = VoIPService.getSharedInstance();
        return service != null ? service.groupCall : null;
    }

    /**
     * True only while a system picture-in-picture view is active.
     */
    public static boolean isInSystemPip() {
        return instance != null && instance.mosaic != null;
    }

    @Override
    public int getContentWidth() {
        // The ratio is carried as whole numbers at a fixed height of 1000. Aspect 1.78 gives
        // 1780×1000, about three digits of precision.
        return Math.round(getAspect() * 1000);
    }

    @Override
    public int getContentHeight() {
        return 1000;
    }

    private float getAspect() {
        return mosaic != null ? mosaic.containerAspect : plannedAspect;
    }

    /**
     * This override and the other pass-through ones below keep the interface defaults. The call
     * has no seekable timeline, so play, pause and seek do nothing, and position, duration and
     * buffer are 0.
     */
    @Nullable
    @Override
    public Player getMediaSessionPlayer() {
        return PipContentBridge.getMediaSessionPlayer(this);
    }

    @NonNull
    @Override
    public View getFloatingView() {
        return PipContentBridge.getFloatingView(this);
    }

    @Override
    public void drawFloatingOverlay(Canvas canvas, int width, int height) {
        PipContentBridge.drawFloatingOverlay(this, canvas, width, height);
    }

    @Override
    public boolean hasPlaybackControls() {
        return PipContentBridge.hasPlaybackControls(this);
    }

    @Override
    public boolean isCompleted() {
        // A live call never completes and always reports playing.
        return false;
    }

    @Override
    public boolean canEnterWithoutUi() {
        return true;
    }

    @Override
    public boolean needsPipOutsideApp() {
        VoIPService service = VoIPService.getSharedInstance();
        ChatObject.Call call = getCall();
        // Off while there is no call, while hanging up, or while the call is only scheduled.
        if (service == null || call == null || service.isHangingUp() || call.isScheduled()) {
            return false;
        }
        // RTMP streams are handled by their own content.
        return call.call == null || !call.call.rtmp_stream;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isPrimaryVisible() {
        // The in-app call screen counts as visible only when it exists and its UI flag is set.
        return GroupCallActivity.groupCallInstance != null && GroupCallActivity.groupCallUiVisible;
    }

    @Override
    public boolean isRewinding() {
        return PipContentBridge.isRewinding(this);
    }

    @Override
    public boolean startRewind(boolean forward, float multiplier, SeekSpeedDrawable drawable) {
        return PipContentBridge.startRewind(this, forward, multiplier, drawable);
    }

    @Override
    public void updateRewind(float progress) {
        PipContentBridge.updateRewind(this, progress);
    }

    @Override
    public void cancelRewind() {
        PipContentBridge.cancelRewind(this);
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void seekTo(long positionMs) {
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public float getBufferedProgress() {
        return 0;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    /**
     * A new MosaicView is built each time. Its constructor copies plannedAspect, and it stays idle
     * until onSystemEnter starts it.
     */
    @NonNull
    @Override
    public View createSystemView(@NonNull Context context) {
        return new MosaicView(context);
    }

    /**
     * mosaic is assigned before start(), because tiles reach the view only through this field when
     * their renderer callbacks fire. The call screen is paused and hidden while the system window
     * shows the mosaic.
     */
    @Override
    public void onSystemEnter(@NonNull View view) {
        CallPipActions.onSystemEnter();
        mosaic = (MosaicView) view;
        if (GroupCallActivity.groupCallInstance != null) {
            GroupCallActivity.groupCallInstance.onPause();
            if (GroupCallActivity.groupCallInstance.getWindow() != null) {
                GroupCallActivity.groupCallInstance.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            }
        }
        mosaic.start();
        GroupCallPip.updateVisibility(view.getContext());
    }

    @Override
    public void onSystemEntered(View bubble) {
        PipContentBridge.onSystemEntered(this, bubble);
    }

    @Override
    public void onSystemExit(@NonNull View view) {
        CallPipActions.onSystemExit();
        ((MosaicView) view).stop();
        if (mosaic == view) {
            // The mosaic's last container aspect becomes the planned one, so the next session
            // reports the same shape.
            plannedAspect = mosaic.containerAspect;
            mosaic = null;
        }
        if (GroupCallActivity.groupCallInstance != null) {
            // Reverses onSystemEnter: the call screen is shown and resumed, and the bubble
            // visibility is re-evaluated.
            if (GroupCallActivity.groupCallInstance.getWindow() != null) {
                GroupCallActivity.groupCallInstance.getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
            GroupCallActivity.groupCallInstance.onResume();
        }
        GroupCallPip.updateVisibility(view.getContext());
    }

    /**
     * Unlike onSystemExit, this leaves plannedAspect and the call screen untouched.
     */
    @Override
    public void releaseSystemView(@NonNull View view) {
        ((MosaicView) view).stop();
        if (mosaic == view) {
            mosaic = null;
        }
    }

    @Override
    public void releasePrimary(@NonNull PipTextureView sink) {
    }

    /**
     * The content has no primary texture to take back, so a returned surface is released right
     * away.
     */
    @Override
    public void restorePrimary(@NonNull SurfaceTexture dead) {
        dead.release();
    }

    @Override
    public boolean resumesWithApp() {
        return PipContentBridge.resumesWithApp(this);
    }

    @Override
    public void onExpandRequested() {
    }

    @Override
    public boolean isOverlayAllowed() {
        return true;
    }

    @Override
    public void getSystemActions(@NonNull List<PipAction> out, int id) {
        // Builds the window's actions through CallPipActions with its flag set to true.
        CallPipActions.build(out, id, true);
    }

    @Override
    public void onSystemAction(int actionId) {
        // The update 300 ms later lets the window pick up state that the action changed.
        CallPipActions.perform(actionId, true);
        AndroidUtilities.runOnUIThread(GroupCallPipContent::update, 300);
    }

    @Override
    public void getPrimaryVideoRect(@NonNull Rect out) {
        // No primary video region exists, so the rect is reported empty.
        out.setEmpty();
    }

    /**
     * The system picture-in-picture view. Live tiles sit in tiles, tiles fading out sit in
     * removing, and new videos wait invisibly in pending until their shape is known. The mic icon,
     * status text and self view sit on top.
     */
    public final class MosaicView extends ViewGroup {

        /**
         * Polling period of the tick runnable, which calls update(false).
         */
        private static final long TICK_MS = 250;
        /**
         * Length of one layout transition.
         */
        private static final long ANIMATION_MS = 420;
        /** How long a new video waits for its first frame before it joins the mosaic anyway. */
        private static final long NEW_VIDEO_TIMEOUT_MS = 2000;
        /** Time after start during which the window is not treated as being in picture-in-picture yet. */
        private static final long ENTER_GRACE_MS = 1000;
        /** How long a pending animation waits for the window to take the new shape. */
        private static final long WINDOW_RESIZE_TIMEOUT_MS = 500;
        /** Log-ratio by which a tile's aspect may change before the mosaic is rebuilt. */
        private static final float ASPECT_EPSILON = 0.1f;

        /**
         * Tiles in the current layout, reordered by relayout to match the layout's slot order.
         */
        private final ArrayList<Tile> tiles = new ArrayList<>();
        /**
         * Tiles that are fading out in place. They are already unsubscribed, and finishRemoving
         * releases them once the animation ends.
         */
        private final ArrayList<Tile> removing = new ArrayList<>();
        /**
         * New video tiles, attached as children at alpha 0 and moved into tiles once they have an
         * aspect or time out.
         */
        private final ArrayList<Tile> pending = new ArrayList<>();
        private final ImageView micView;
        private final TextView statusView;
        private final CallPipSelfView selfView;
        /**
         * Inner edges between tiles are each inset by half of this gap; edges on the container
         * border are not.
         */
        private final int gap = dp(2);
        /**
         * Last known speaker, which the avatar tile keeps showing while nobody is speaking.
         */
        private long lastSpeakerId;
        /**
         * Last CallPipActions.stateKey() seen; a change invalidates the session.
         */
        private long lastActionsKey;
        /**
         * Start time used by isWindowInPip's grace period.
         */
        private long startTime;
        private boolean started;
        /**
         * Animation fraction from 0 to 1. Tiles are placed at from + (to − from) × progress, and 1
         * means settled.
         */
        private float progress = 1f;
        /**
         * Set while a recomposed layout waits for the window to reach its new shape before
         * animating.
         */
        private boolean animationPending;
        @Nullable
        private ValueAnimator animator;
        @Nullable
        private int[] drawingOrder;
        /** The container aspect the current layout was computed for. */
        private float layoutContainerAspect;
        /**
         * Shape of the mosaic as reported to the coordinator through getContentWidth.
         */
        float containerAspect;

        /**
         * Fires after the resize timeout or from onSizeChanged once the window fits. After the
         * animation starts, the window fit is checked again on the next frame in case the window
         * never took the shape.
         */
        private final Runnable startPendingAnimation = () -> {
            if (animationPending) {
                startAnimation();
                post(this::checkWindowFit);
            }
        };
        /**
         * Re-posts itself every TICK_MS until stop() clears started and cancels it.
         */
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                update(false);
                AndroidUtilities.runOnUIThread(this, TICK_MS);
            }
        };

        public MosaicView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            // Needed for getChildDrawingOrder to be consulted.
            setChildrenDrawingOrderEnabled(true);
            // Seeded from the shape already reported to the coordinator, so the first relayout can
            // tell whether that shape changes.
            containerAspect = plannedAspect;

            micView = new ImageView(context);
            micView.setScaleType(ImageView.ScaleType.CENTER);
            micView.setColorFilter(Color.WHITE);
            micView.setBackground(Theme.createCircleDrawable(dp(28), 0x66000000));
            addView(micView);

            statusView = new TextView(context);
            statusView.setTextColor(0xb3ffffff);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            statusView.setSingleLine();
            statusView.setGravity(Gravity.CENTER_HORIZONTAL);
            statusView.setShadowLayer(dp(2), 0, 0, 0x80000000);
            statusView.setVisibility(GONE);
            addView(statusView);

            selfView = new CallPipSelfView(context);
            addView(selfView);
        }

        /**
         * Idempotent. The actions key is captured first, so the first tick does not invalidate the
         * session for state that has not changed. update(true) builds the tiles at once, without
         * animation.
         */
        public void start() {
            if (started) {
                return;
            }
            started = true;
            startTime = SystemClock.elapsedRealtime();
            VoIPService.getSharedInstance();
            lastActionsKey = CallPipActions.stateKey();
            selfView.start();
            update(true);
            AndroidUtilities.runOnUIThread(tick, TICK_MS);
        }

        /**
         * Tears everything down: tick, pending animation, animator and all three tile lists, each
         * tile releasing its renderer and sink. Listeners are removed before cancel(), since
         * cancelling a ValueAnimator also delivers onAnimationEnd, which would otherwise run
         * finishRemoving and layout on the lists.
         */
        public void stop() {
            if (!started) {
                return;
            }
            started = false;
            AndroidUtilities.cancelRunOnUIThread(tick);
            selfView.stop();
            animationPending = false;
            AndroidUtilities.cancelRunOnUIThread(startPendingAnimation);
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }
            for (Tile t : tiles) {
                t.release();
                removeView(t);
            }
            for (Tile t : removing) {
                t.release();
                removeView(t);
            }
            for (Tile t : pending) {
                t.release();
                removeView(t);
            }
            tiles.clear();
            removing.clear();
            pending.clear();
            progress = 1f;
        }

        /** @param immediate whether the picture has to match the participants now, without animation. */
        public void update(boolean immediate) {
            if (!started) {
                return;
            }
            VoIPService service = VoIPService.getSharedInstance();
            ChatObject.Call call = getCall();
            if (service == null || call == null) {
                return;
            }
            long selfId = service.getSelfId();
            long now = SystemClock.elapsedRealtime();
            updateOverlays(service);

            // Keyed by endpoint. A repeated key keeps its first position but takes the last
            // participant put.
            LinkedHashMap<String, ChatObject.VideoParticipant> wanted = new LinkedHashMap<>();
            for (ChatObject.VideoParticipant p : collectVideos(call, selfId)) {
                wanted.put(keyOf(p), p);
            }
            boolean membershipChanged = false;

            boolean allAvatars = wanted.isEmpty();
            // The list is walked backwards because entries are removed by index. Without video,
            // every video tile dies and the avatar survives. With video, avatars survive here and
            // are removed further down only once a video tile is live. Removed tiles unsubscribe
            // at once but keep their renderer until their fade ends.
            for (int i = tiles.size() - 1; i >= 0; i--) {
                Tile t = tiles.get(i);
                boolean live = allAvatars ? t.isAvatar() : (t.isAvatar() || wanted.containsKey(t.key));
                if (!live) {
                    tiles.remove(i);
                    t.unsubscribe();
                    removing.add(t);
                    membershipChanged = true;
                }
            }
            // A pending tile that is no longer wanted was never visible, so it is released and
            // detached with no fade.
            for (int i = pending.size() - 1; i >= 0; i--) {
                Tile t = pending.get(i);
                if (!wanted.containsKey(t.key)) {
                    pending.remove(i);
                    t.release();
                    removeView(t);
                    drawingOrder = null;
                }
            }

            if (allAvatars) {
                // Nobody has video: a single avatar tile stands for the whole call.
                if (tiles.isEmpty()) {
                    addTile(new Tile(getContext(), AVATAR_KEY, null));
                    membershipChanged = true;
                }
            } else {
                // An existing tile only gets its VideoParticipant refreshed. Its sink subscription
                // stays on the participant recorded in subscribe().
                for (ChatObject.VideoParticipant p : wanted.values()) {
                    String key = keyOf(p);
                    Tile t = findTile(tiles, key);
                    if (t == null) {
                        t = findTile(pending, key);
                    }
                    if (t == null) {
                        Tile fresh = new Tile(getContext(), key, p);
                        if (immediate) {
                            addTile(fresh);
                            membershipChanged = true;
                        } else {
                            // pendingSince starts the NEW_VIDEO_TIMEOUT_MS clock, and alpha 0
                            // keeps the child invisible until the tile joins the layout.
                            fresh.pendingSince = now;
                            fresh.setAlpha(0f);
                            pending.add(fresh);
                            addView(fresh);
                        }
                    } else {
                        t.video = p;
                    }
                }
            }

            // a new video joins the mosaic once its aspect is known or after a timeout
            for (int i = 0; i < pending.size(); ) {
                Tile t = pending.get(i);
                // false means only real frame sizes count here, so a pending tile waits for a
                // frame rather than for the advertised aspect. With no frame it still joins 2000
                // ms after pendingSince, with aspect 0.
                t.updateAspect(false);
                if (t.aspect > 0 || now - t.pendingSince >= NEW_VIDEO_TIMEOUT_MS) {
                    pending.remove(i);
                    tiles.add(t);
                    drawingOrder = null;
                    membershipChanged = true;
                } else {
                    i++;
                }
            }
            // an avatar steps aside for the first video to appear
            if (!allAvatars) {
                boolean hasVideo = false;
                for (Tile t : tiles) {
                    if (!t.isAvatar()) {
                        hasVideo = true;
                        break;
                    }
                }
                if (hasVideo) {
                    // Only runs once a video tile is live. The avatar has no sink, so it just
                    // moves to removing.
                    for (int i = tiles.size() - 1; i >= 0; i--) {
                        Tile t = tiles.get(i);
                        if (t.isAvatar()) {
                            tiles.remove(i);
                            removing.add(t);
                            membershipChanged = true;
                        }
                    }
                }
            }

            // An aspect change alone does not rebuild the mosaic while a fresh video's aspect is still unknown.
            boolean aspectChanged = false;
            boolean aspectMissing = false;
            for (Tile t : tiles) {
                // true lets the participant's advertised aspect fill in when no frame size is
                // known yet.
                t.updateAspect(true);
                boolean had = t.layoutAspect > 0;
                boolean has = t.aspect > 0;
                // A shape appearing or disappearing counts as a change.
                if (had != has) {
                    aspectChanged = true;
                } else if (has && Math.abs(Math.log(t.aspect / t.layoutAspect)) > ASPECT_EPSILON) {
                    aspectChanged = true;
                }
                // Any video tile younger than the timeout with no aspect yet holds back rebuilds
                // that would be caused by aspect changes alone.
                if (!has && !t.isAvatar() && now - t.createdAt < NEW_VIDEO_TIMEOUT_MS) {
                    aspectMissing = true;
                }
            }
            // A membership change always rebuilds. An aspect change rebuilds only when no fresh
            // tile is missing its aspect. Immediate mode always rebuilds, without animation.
            boolean relayout = membershipChanged || (aspectChanged && !aspectMissing);
            if (relayout || immediate) {
                relayout(!immediate);
            }

            // Picks the peer for the avatar tile. The current speaker wins and is remembered.
            // Otherwise, when videos exist, the first tile's participant is remembered. With
            // nobody speaking, the remembered peer is used if still in the call, else the chat as
            // a negative peer id, else 0.
            long speaker = pickSpeaker(call, selfId);
            if (speaker != 0) {
                lastSpeakerId = speaker;
            } else if (!allAvatars && !tiles.isEmpty() && tiles.get(0).video != null) {
                lastSpeakerId = MessageObject.getPeerId(tiles.get(0).video.participant.peer);
            }
            if (speaker == 0) {
                if (lastSpeakerId != 0 && call.participants.get(lastSpeakerId) != null) {
                    speaker = lastSpeakerId;
                } else {
                    // The service's chat id is preferred when positive; call.chatId is the
                    // fallback.
                    long chatId = service.getChat() != null && service.getChat().id > 0 ? service.getChat().id : call.chatId;
                    speaker = chatId > 0 ? -chatId : 0;
                }
            }
            // Video tiles ignore this speaker and show their own participant.
            for (Tile t : tiles) {
                t.updateState(service, call, now, speaker);
            }
        }

        private void addTile(Tile t) {
            tiles.add(t);
            addView(t);
        }

        /**
         * Linear search by key; TextUtils.equals also matches two null keys.
         */
        @Nullable
        private Tile findTile(ArrayList<Tile> in, @Nullable String key) {
            for (Tile t : in) {
                if (TextUtils.equals(t.key, key)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Runs on every update: refreshes the mic icon and self view, republishes actions when
         * their state key changes, and shows a status line unless the call is established. Any
         * state other than reconnecting or established reads as connecting.
         */
        private void updateOverlays(@NonNull VoIPService service) {
            boolean muted = service.isMicMute();
            micView.setImageResource(muted ? R.drawable.msg_voice_muted : R.drawable.msg_voice_unmuted);
            selfView.update();
            // The system actions are republished only when their state changes.
            long key = CallPipActions.stateKey();
            if (key != lastActionsKey) {
                lastActionsKey = key;
                if (GroupCallPipContent.this.session != null) {
                    GroupCallPipContent.this.session.invalidate();
                }
            }
            int state = service.getCallState();
            if (state == VoIPService.STATE_RECONNECTING) {
                statusView.setText(LocaleController.getString(R.string.VoipReconnecting));
                statusView.setVisibility(VISIBLE);
            } else if (state != VoIPService.STATE_ESTABLISHED) {
                statusView.setText(LocaleController.getString(R.string.VoipConnecting));
                statusView.setVisibility(VISIBLE);
            } else {
                statusView.setVisibility(GONE);
            }
        }

        /**
         * Lays the tiles out again.
         *
         * @param animate whether to animate towards the new layout.
         */
        private void relayout(boolean animate) {
            int n = tiles.size();
            float[] aspects = new float[n];
            float[] weights = new float[n];
            int[] preferred = new int[n];
            boolean aspectArrived = false;
            for (int i = 0; i < n; i++) {
                Tile t = tiles.get(i);
                aspects[i] = t.aspect;
                weights[i] = t.video != null && t.video.presentation ? PRESENTATION_CROP_WEIGHT : 1f;
                // Tiles that already had a place pass their index as a preference; new tiles pass
                // −1.
                preferred[i] = t.hasLayout ? i : -1;
                // A tile whose first aspect has just arrived makes the layout use 0 instead of the
                // current container aspect, so the mosaic may take a new shape.
                if (t.hasLayout && t.layoutAspect <= 0 && aspects[i] > 0) {
                    aspectArrived = true;
                }
            }
            MosaicLayout.Result result = MosaicLayout.layout(aspects, weights, MIN_ASPECT, MAX_ASPECT,
                    preferred, aspectArrived ? 0 : containerAspect);

            // If the container aspect stays but the window has another shape, lay out for the window itself.
            int w = getWidth();
            int h = getHeight();
            // When the layout keeps the current shape but the real window differs from it by the
            // matchesAspect margin, and the window is settled in picture-in-picture, the layout is
            // recomputed with the window's own ratio as both limits. For example, a 1.78 container
            // in a 1000×600 window gives |ln 0.936| ≈ 0.066, over 0.06.
            boolean fitToWindow = Math.abs(result.aspect - containerAspect) <= 0.001f && w > 0 && h > 0 && !matchesAspect(w, h) && isWindowInPip();
            if (fitToWindow) {
                float windowAspect = (float) w / h;
                result = MosaicLayout.layout(aspects, weights, windowAspect, windowAspect, preferred, 0);
            }
            // Recorded so checkWindowFit compares the window against the shape actually laid out,
            // which may be the window's ratio rather than containerAspect.
            layoutContainerAspect = result.aspect;
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("group call pip: mosaic " + Arrays.toString(aspects) + (fitToWindow ? " in the window" : "") + " -> " + result);
            }

            // The current interpolated position becomes the new start, so a relayout in the middle
            // of an animation continues from where tiles are on screen.
            for (Tile t : tiles) {
                t.captureFrom(progress);
            }
            for (Tile t : removing) {
                t.captureFrom(progress);
                // Tiles being removed stay where they are and only fade, since their target equals
                // their start and toShown is 0.
                System.arraycopy(t.fromRect, 0, t.toRect, 0, 4);
                t.toShown = 0;
            }
            ArrayList<Tile> reordered = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                Tile t = tiles.get(i);
                // result.rects is indexed by the tiles' input order. The rects and aspects are
                // therefore copied before the list is reordered by result.order below.
                System.arraycopy(result.rects, i * 4, t.toRect, 0, 4);
                t.toShown = 1f;
                t.layoutAspect = aspects[i];
                // New tiles, or any tile when not animating, start at their target. When animating
                // they start from shown 0, so they fade and scale in on the spot.
                if (!t.hasLayout || !animate) {
                    System.arraycopy(t.toRect, 0, t.fromRect, 0, 4);
                    t.fromShown = animate ? 0f : 1f;
                    t.hasLayout = true;
                }
            }
            for (int slot : result.order) {
                reordered.add(tiles.get(slot));
            }
            tiles.clear();
            tiles.addAll(reordered);
            drawingOrder = null;

            // A changed container shape is stored and the outer content's session is invalidated,
            // so the coordinator reads the new getContentWidth. A fit to the window never changes
            // the reported shape.
            boolean recomposed = !fitToWindow && Math.abs(result.aspect - containerAspect) > 0.001f;
            if (recomposed) {
                containerAspect = result.aspect;
                if (session != null) {
                    session.invalidate();
                }
            }
            updateTextureSizes();

            // The old animator's listeners are removed first. Otherwise its onAnimationEnd would
            // run finishRemoving and drop the tiles that were just captured to fade out.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }
            animationPending = false;
            AndroidUtilities.cancelRunOnUIThread(startPendingAnimation);
            // Without animation, removed tiles are released at once and everything sits at its
            // target.
            if (!animate) {
                progress = 1f;
                finishRemoving();
            } else {
                progress = 0f;
                // When the reported shape changed and the window does not match it yet, the
                // animation waits up to 500 ms for the window to resize. onSizeChanged starts it
                // earlier once the window matches.
                if (recomposed && getWidth() > 0 && getHeight() > 0 && !matchesAspect(getWidth(), getHeight())) {
                    // Wait for the window to take the new shape before animating.
                    animationPending = true;
                    AndroidUtilities.runOnUIThread(startPendingAnimation, WINDOW_RESIZE_TIMEOUT_MS);
                } else {
                    startAnimation();
                }
            }
            // Applies progress right away, so tiles are placed at their start positions before the
            // first animation frame.
            layoutTiles();
        }

        /**
         * Each frame sets progress and places the tiles again. At the end the tiles being removed
         * are released and everything settles at progress 1.
         */
        private void startAnimation() {
            animationPending = false;
            AndroidUtilities.cancelRunOnUIThread(startPendingAnimation);
            // Listeners come off before cancel(), because cancelling also delivers onAnimationEnd.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(ANIMATION_MS);
            animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                layoutTiles();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animator = null;
                    progress = 1f;
                    finishRemoving();
                    layoutTiles();
                }
            });
            animator.start();
        }

        /**
         * Final step of a transition: faded tiles are released and detached.
         */
        private void finishRemoving() {
            for (Tile t : removing) {
                t.release();
                removeView(t);
            }
            removing.clear();
            drawingOrder = null;
        }

        /**
         * True when the window's ratio is within about 6% in log terms of containerAspect. A 1.78
         * container in a 1000×560 window gives |ln 1.003| ≈ 0.003, which matches.
         */
        private boolean matchesAspect(int w, int h) {
            return Math.abs(Math.log((float) w / h / containerAspect)) < 0.06;
        }

        /** Rebuilds the mosaic when the picture-in-picture window's shape no longer fits the layout. */
        private void checkWindowFit() {
            int w = getWidth();
            int h = getHeight();
            // Skipped while a pending animation waits, before the grace period, or with no layout
            // yet. Otherwise a mismatch above 0.06 against the laid-out shape triggers an animated
            // relayout.
            if (!started || animationPending || w <= 0 || h <= 0 || tiles.isEmpty() || layoutContainerAspect <= 0 ||
                    !isWindowInPip()) {
                return;
            }
            if (Math.abs(Math.log((float) w / h / layoutContainerAspect)) > 0.06) {
                relayout(true);
            }
        }

        /**
         * Returns false for the first second after start() even when the activity is already in
         * picture-in-picture. This keeps sizes during the entering transition from triggering
         * window fits.
         */
        private boolean isWindowInPip() {
            Activity activity = AndroidUtilities.findActivity(getContext());
            return activity != null && AndroidUtilities.isInPictureInPictureMode(activity) &&
                    SystemClock.elapsedRealtime() - startTime > ENTER_GRACE_MS;
        }

        /**
         * Does nothing until the view has a size. Both lists are placed, the removing ones first.
         */
        private void layoutTiles() {
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0) {
                return;
            }
            for (Tile t : removing) {
                layoutTile(t, w, h);
            }
            for (Tile t : tiles) {
                layoutTile(t, w, h);
            }
            invalidate();
        }

        /**
         * Maps the interpolated normalized rect to pixels and insets inner edges by half the gap.
         * With a 400 px wide view, a 4 px gap and r = [0, 0, 0.5, 1], the tile spans x from 0 to
         * 198. Sizes are at least 1 px, and the tile is re-measured only when its size changes or
         * a layout was requested.
         */
        private void layoutTile(Tile t, int w, int h) {
            float[] r = t.currentRect;
            t.getRect(progress, r);
            float half = gap / 2f;
            int l = Math.round(r[0] * w + (r[0] > 0.001f ? half : 0));
            int top = Math.round(r[1] * h + (r[1] > 0.001f ? half : 0));
            int right = Math.round(r[2] * w - (r[2] < 0.999f ? half : 0));
            int bottom = Math.round(r[3] * h - (r[3] < 0.999f ? half : 0));
            int tw = Math.max(1, right - l);
            int th = Math.max(1, bottom - top);
            if (t.getMeasuredWidth() != tw || t.getMeasuredHeight() != th || t.isLayoutRequested()) {
                t.measure(MeasureSpec.makeMeasureSpec(tw, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(th, MeasureSpec.EXACTLY));
            }
            t.layout(l, top, l + tw, top + th);

            // appearing and disappearing tiles fade and scale
            float shown = t.getShown(progress);
            t.setAlpha(shown);
            // The scale runs from 0.8 when hidden to 1 when fully shown.
            float scale = 0.8f + 0.2f * shown;
            t.setScaleX(scale);
            t.setScaleY(scale);
        }

        /**
         * Textures are sized for each tile's target rect, not its current one, so the video is
         * rendered at its end-of-animation size.
         */
        private void updateTextureSizes() {
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0) {
                return;
            }
            for (Tile t : tiles) {
                t.setTargetSize(Math.round((t.toRect[2] - t.toRect[0]) * w),
                        Math.round((t.toRect[3] - t.toRect[1]) * h));
            }
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The mic sits 6 dp from the top-left, the status text is centred 8 dp from the top,
            // and the self view covers the whole view. Tiles are placed by layoutTiles rather than
            // here.
            micView.layout(dp(6), dp(6), dp(6) + micView.getMeasuredWidth(), dp(6) + micView.getMeasuredHeight());
            int sw = right - left;
            int statusLeft = (sw - statusView.getMeasuredWidth()) / 2;
            statusView.layout(statusLeft, dp(8), statusLeft + statusView.getMeasuredWidth(), dp(8) + statusView.getMeasuredHeight());
            selfView.layout(0, 0, sw, bottom - top);
            layoutTiles();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the given size as is. Tiles are not measured here, because layoutTile measures
            // each one exactly.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            micView.measure(MeasureSpec.makeMeasureSpec(dp(28), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dp(28), MeasureSpec.EXACTLY));
            statusView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - dp(64)), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            selfView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A waiting animation starts once the window matches the new shape. Otherwise the fit
            // is checked after this layout pass.
            updateTextureSizes();
            if (animationPending && w > 0 && h > 0 && matchesAspect(w, h)) {
                post(startPendingAnimation);
                return;
            }
            if (!animationPending) {
                post(this::checkWindowFit);
            }
        }

        @Override
        public void onViewAdded(View view) {
            super.onViewAdded(view);
            drawingOrder = null;
        }

        @Override
        public void onViewRemoved(View view) {
            super.onViewRemoved(view);
            drawingOrder = null;
        }

        @Override
        public int getChildDrawingOrder(int childCount, int drawIndex) {
            // Pending tiles first, then removing ones, then live tiles, then the overlays on top.
            if (drawingOrder == null || drawingOrder.length != childCount) {
                int[] order = new int[childCount];
                int pos = 0;
                for (Tile t : pending) {
                    int idx = indexOfChild(t);
                    if (idx >= 0 && pos < childCount) {
                        order[pos++] = idx;
                    }
                }
                for (Tile t : removing) {
                    int idx = indexOfChild(t);
                    if (idx >= 0 && pos < childCount) {
                        order[pos++] = idx;
                    }
                }
                for (Tile t : tiles) {
                    int idx = indexOfChild(t);
                    if (idx >= 0 && pos < childCount) {
                        order[pos++] = idx;
                    }
                }
                for (int i = 0; i < childCount && pos < childCount; i++) {
                    if (!(getChildAt(i) instanceof Tile)) {
                        order[pos++] = i;
                    }
                }
                if (pos != childCount) {
                    for (int i = 0; i < childCount; i++) {
                        order[i] = i;
                    }
                }
                drawingOrder = order;
            }
            return drawingOrder[drawIndex];
        }
    }

    /**
     * One mosaic cell. A tile created with a participant renders that endpoint and falls back to
     * its avatar when frames stop. A tile created without one shows only the avatar of the peer it
     * is given.
     */
    public final class Tile extends ViewGroup {

        /**
         * A stream with no frame for this long is shown as its avatar.
         */
        private static final long STALL_MS = 1500;
        /** How long a fresh stream is shown as video while waiting for its first frame. */
        private static final long FIRST_FRAME_WAIT_MS = 1200;

        /**
         * Endpoint string, or AVATAR_KEY for the lone avatar tile.
         */
        final String key;
        @Nullable
        ChatObject.VideoParticipant video;

        @Nullable
        private final VoIPTextureView textureView;
        private final CallPipAvatarView avatarView;
        private final TextView nameView;
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF borderRect = new RectF();

        @Nullable
        private TLRPC.GroupCallParticipant subscribedParticipant;
        private boolean subscribedPresentation;
        private boolean speaking;
        private float speakingProgress;
        private long lastDrawTime;

        /**
         * Written by frameSink and read by updateState; the frame size fields below are used the
         * same way.
         */
        private volatile long lastFrameTime;
        /** When the tile was put into the pending list. */
        long pendingSince;
        private boolean videoShown;
        /**
         * Starts at a value no peer id takes, so the first updateState always calls showPeer.
         */
        private long shownPeerId = Long.MIN_VALUE;
        /** The current aspect of the video. */
        float aspect;
        /** The aspect the last layout used for this tile. */
        float layoutAspect;
        /**
         * Size the texture view is measured at. It can exceed the tile so the video covers it.
         */
        private int textureWidth, textureHeight;

        /**
         * False until the first relayout gives the tile a target. Until then it has no start
         * position to animate from.
         */
        boolean hasLayout;
        final long createdAt = SystemClock.elapsedRealtime();
        /**
         * Normalized [left, top, right, bottom] from 0 to 1, at the animation start, at its
         * target, and as last placed. The shown values range from 0 to 1 as well.
         */
        final float[] fromRect = new float[4];
        final float[] toRect = new float[4];
        final float[] currentRect = new float[4];
        float fromShown, toShown;

        private int targetWidth, targetHeight;
        private volatile int frameWidth;
        private volatile int frameHeight;

        /**
         * The outline rounds the tile's corners by 4 dp and clips its children to them. Only a
         * tile with a participant gets a texture view. Its renderer fits the whole frame, and
         * onLayout scales the view up so it covers the tile. subscribe() runs last, after
         * textureView is set, because it needs textureView to be non-null.
         */
        public Tile(Context context, String key, @Nullable ChatObject.VideoParticipant video) {
            super(context);
            this.key = key;
            this.video = video;
            setBackgroundColor(0xff1b1f23);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dp(4));
                }
            });
            setClipToOutline(true);

            if (video != null) {
                textureView = new VoIPTextureView(context, false, false, false, false);
                textureView.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                textureView.renderer.setEnableHardwareScaler(true);
                textureView.scaleType = VoIPTextureView.SCALE_TYPE_FIT;
                // Renderer callbacks are posted to the UI thread before they touch the mosaic.
                textureView.renderer.init(VideoCapturerDevice.getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered() {
                        AndroidUtilities.runOnUIThread(() -> onVideoChanged());
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        AndroidUtilities.runOnUIThread(() -> onVideoChanged());
                    }
                });
                if (textureView.backgroundView != null) {
                    textureView.backgroundView.setVisibility(GONE);
                }
                addView(textureView);
            } else {
                textureView = null;
            }

            // Added after the texture view, so when visible the avatar draws over the video.
            avatarView = new CallPipAvatarView(context);
            addView(avatarView);

            nameView = new TextView(context);
            nameView.setTextColor(0xffffffff);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setGravity(Gravity.CENTER_HORIZONTAL);
            nameView.setShadowLayer(dp(2), 0, 0, 0x80000000);
            addView(nameView);

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(dp(2));
            borderPaint.setColor(Theme.getColor(Theme.key_voipgroup_speakingText));
            setWillNotDraw(false);

            subscribe();
        }

        /**
         * Draws the speaking border after the children, so it lies over the video. It eases toward
         * 1 while speaking with video shown and toward 0 otherwise, with time constant 150 ms.
         * Steps are clamped to 48 ms, and the first step counts as 16 ms, so going from 0 to 1
         * first moves by about 0.107. The view keeps invalidating until it is within 0.01 of the
         * target, then snaps and resets the clock.
         */
        @Override
        public void dispatchDraw(@NonNull Canvas canvas) {
            super.dispatchDraw(canvas);

            // the speaking border fades in and out gradually
            long now = SystemClock.uptimeMillis();
            long dt = lastDrawTime == 0 ? 16 : Math.min(48, now - lastDrawTime);
            lastDrawTime = now;
            float target = speaking && videoShown ? 1f : 0f;
            speakingProgress += (target - speakingProgress) * Math.min(1f, dt / 150f);

            if (speakingProgress > 0.01f) {
                float w = borderPaint.getStrokeWidth();
                borderRect.set(w / 2, w / 2, getWidth() - w / 2, getHeight() - w / 2);
                borderPaint.setAlpha((int) (255 * speakingProgress));
                canvas.drawRoundRect(borderRect, dp(4), dp(4), borderPaint);
            }
            if (Math.abs(target - speakingProgress) > 0.01f) {
                invalidate();
            } else {
                speakingProgress = target;
                lastDrawTime = 0;
            }
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int w = right - left;
            int h = bottom - top;
            // The texture is centred at its measured size, then scaled by the larger ratio so it
            // covers the tile, and the outline clips the overflow. A 150×100 texture in a 200×200
            // tile gets scale 2, that is 300×200.
            avatarView.layout(0, 0, w, h);
            if (textureView != null) {
                int tw = textureView.getMeasuredWidth();
                int th = textureView.getMeasuredHeight();
                int tl = (w - tw) / 2;
                int tt = (h - th) / 2;
                textureView.layout(tl, tt, tl + tw, tt + th);
                // scale the texture so that it covers the whole tile
                float scale = Math.max(w / (float) tw, h / (float) th);
                textureView.setScaleX(scale);
                textureView.setScaleY(scale);
            }
            // the name is shown only on tiles large enough for it
            boolean showName = w >= dp(72) && h >= dp(48);
            nameView.setVisibility(showName ? VISIBLE : GONE);
            int nameTop = h - dp(6) - nameView.getMeasuredHeight();
            nameView.layout(dp(6), nameTop, dp(6) + nameView.getMeasuredWidth(), nameTop + nameView.getMeasuredHeight());
            // Makes the rounded clip follow the new size.
            invalidateOutline();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            avatarView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            nameView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - dp(12)), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (textureView != null) {
                // Before setTargetSize has run, the texture is measured at the tile's own size.
                int tw = textureWidth > 0 ? textureWidth : w;
                int th = textureHeight > 0 ? textureHeight : h;
                if (textureView.getMeasuredWidth() != tw || textureView.getMeasuredHeight() != th || textureView.isLayoutRequested()) {
                    textureView.measure(MeasureSpec.makeMeasureSpec(tw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(th, MeasureSpec.EXACTLY));
                }
            }
        }

        /**
         * Linear in t. The easing comes from the animator's interpolator. For example, from 0 to
         * 0.5 at t = 0.5 gives 0.25.
         */
        public void getRect(float t, float[] out) {
            for (int i = 0; i < 4; i++) {
                out[i] = fromRect[i] + (toRect[i] - fromRect[i]) * t;
            }
        }

        public float getShown(float t) {
            return fromShown + (toShown - fromShown) * t;
        }

        /**
         * Freezes the current interpolated position and visibility as the start of the next
         * transition.
         */
        public void captureFrom(float t) {
            getRect(t, fromRect);
            fromShown = getShown(t);
        }

        public boolean isAvatar() {
            // Fixed at construction by whether a participant was given.
            return textureView == null;
        }

        /**
         * Expands the target to the video's shape so the texture covers the tile. A 200×200 target
         * with aspect 1.78 becomes 356×200. Without an aspect the target is used as is, and each
         * side is at least 1 px. A relayout is requested only when the size changes.
         */
        public void setTargetSize(int w, int h) {
            targetWidth = w;
            targetHeight = h;
            w = Math.max(1, w);
            h = Math.max(1, h);
            if (aspect > 0) {
                if ((float) w / h > aspect) {
                    h = Math.round(w / aspect);
                } else {
                    w = Math.round(h * aspect);
                }
            }
            if (w != textureWidth || h != textureHeight) {
                textureWidth = w;
                textureHeight = h;
                requestLayout();
            }
        }

        /**
         * Takes the sink's last frame size first, then the renderer's rotated size after its first
         * frame, then, only when allowed and no aspect is known yet, the participant's advertised
         * ratio. A known aspect is kept when none of these are available.
         */
        public void updateAspect(boolean allowParticipant) {
            int w = frameWidth;
            int h = frameHeight;
            if (w > 0 && h > 0) {
                aspect = w / (float) h;
                return;
            }
            if (textureView != null && textureView.renderer.isFirstFrameRendered() &&
                    textureView.renderer.rotatedFrameWidth > 0 && textureView.renderer.rotatedFrameHeight > 0) {
                aspect = textureView.renderer.rotatedFrameWidth / (float) textureView.renderer.rotatedFrameHeight;
                return;
            }
            if (allowParticipant && aspect <= 0 && video != null && video.aspectRatio > 0) {
                aspect = video.aspectRatio;
            }
        }

        /**
         * Attaches frameSink once, and only for a video tile. The participant and stream kind are
         * recorded only when addExtraRemoteSink returns true; otherwise updateState tries again on
         * later ticks.
         */
        private void subscribe() {
            VoIPService service = VoIPService.getSharedInstance();
            if (video != null && textureView != null && subscribedParticipant == null && service != null) {
                if (service.addExtraRemoteSink(video.participant, video.presentation, frameSink)) {
                    subscribedParticipant = video.participant;
                    subscribedPresentation = video.presentation;
                }
            }
        }

        /**
         * Removes the frame sink. The participant it was added for is kept separately, since
         * {@link #video} may have changed meanwhile.
         */
        public void unsubscribe() {
            VoIPService service = VoIPService.getSharedInstance();
            if (subscribedParticipant != null && service != null) {
                service.removeExtraRemoteSink(subscribedParticipant, subscribedPresentation, frameSink);
            }
            // Cleared even when no service exists, so a later subscribe() can attach again.
            subscribedParticipant = null;
        }

        /** Removes the frame sink and releases the renderer. */
        public void release() {
            unsubscribe();
            if (textureView != null) {
                // After this, the tile's renderer is released. Every caller also detaches the tile
                // or clears the lists.
                textureView.renderer.release();
            }
        }

        private void onVideoChanged() {
            // Only a tile the current mosaic still tracks triggers an update. Callbacks from
            // removed tiles, or arriving after stop() cleared the lists, do nothing.
            if (mosaic != null && (mosaic.tiles.contains(this) || mosaic.pending.contains(this))) {
                mosaic.update(false);
            }
        }

        public void updateState(@NonNull VoIPService service, @NonNull ChatObject.Call call, long now, long speakerId) {
            // Retries a subscription that failed earlier.
            if (subscribedParticipant == null) {
                subscribe();
            }
            // Video counts as live while a first frame has rendered and a frame arrived within 1.5
            // s. A newer, unpaused stream is also shown as video for 1.2 s before its first frame.
            // So a tile created at t with nothing rendered switches to its avatar at t + 1200.
            boolean fresh = textureView != null && subscribedParticipant != null && textureView.renderer.isFirstFrameRendered() && now - lastFrameTime < STALL_MS;
            // a new unpaused stream is shown as video for a short while before its first frame arrives
            boolean pending = textureView != null && subscribedParticipant != null && !textureView.renderer.isFirstFrameRendered() && video != null && !isStreamPaused(video) &&
                    now - createdAt < FIRST_FRAME_WAIT_MS;
            setVideoShown(fresh || pending);

            // a video tile shows its own participant, an avatar tile shows the given speaker
            long peerId = video != null ? MessageObject.getPeerId(video.participant.peer) : speakerId;
            if (peerId != shownPeerId) {
                showPeer(service, peerId);
            }
            // Speaking means both present in the call and listed among the current speaking peers.
            // The amplitude drives the avatar's indicator.
            TLRPC.GroupCallParticipant p = call.participants.get(peerId);
            boolean sp = p != null && call.currentSpeakingPeers.get(peerId, null) != null;
            avatarView.setSpeaking(sp, sp ? p.amplitude : 0);
            if (speaking != sp) {
                speaking = sp;
                invalidate();
            }
        }

        private boolean isStreamPaused(@NonNull ChatObject.VideoParticipant p) {
            // A missing descriptor counts as paused.
            TLRPC.TL_groupCallParticipantVideo v = p.presentation ? p.participant.presentation : p.participant.video;
            return v == null || v.paused;
        }

        /** {@code true} shows the video, {@code false} the avatar. */
        private void setVideoShown(boolean shown) {
            if (videoShown == shown) {
                return;
            }
            videoShown = shown;
            // Only the avatar's visibility changes, since the avatar covers the texture view
            // whenever it is visible.
            avatarView.setVisibility(shown ? GONE : VISIBLE);
            if (BuildVars.LOGS_ENABLED && textureView != null) {
                FileLog.d("group call pip: " + key + (shown ? " video" : " avatar") +
                        ", last frame " + (lastFrameTime == 0 ? -1 : SystemClock.elapsedRealtime() - lastFrameTime) + " ms ago" +
                        ", subscribed " + (subscribedParticipant != null) + ", rendered " + textureView.renderer.isFirstFrameRendered());
            }
            invalidate();
        }

        /**
         * Resolves a user or a chat, preferring the service's own chat when the id matches, and
         * shows its avatar and name. An unresolved peer is stored as 0 with a placeholder.
         * updateState then sees a different id on every tick and retries until the peer is loaded.
         */
        private void showPeer(@NonNull VoIPService service, long peerId) {
            int currentAccount = service.getAccount();
            MessagesController controller = MessagesController.getInstance(currentAccount);
            TLObject object = null;
            String name = "";
            if (DialogObject.isUserDialog(peerId)) {
                object = controller.getUser(peerId);
                if (object != null) {
                    name = UserObject.getUserName((TLRPC.User) object);
                }
            } else if (DialogObject.isChatDialog(peerId)) {
                long chatId = -peerId;
                TLRPC.Chat chat = service.getChat();
                if (chat == null || chat.id != chatId) {
                    chat = controller.getChat(chatId);
                }
                if (chat != null) {
                    object = chat;
                    name = chat.title;
                }
            }
            if (object == null) {
                peerId = 0;
            }
            if (shownPeerId == peerId) {
                return;
            }
            shownPeerId = peerId;
            if (object != null) {
                avatarView.setPeer(currentAccount, object);
            } else {
                avatarView.setPlaceholder(currentAccount);
            }
            nameView.setText(name);
        }

        /** Records the frame's time and size and forwards it to the renderer. */
        private final VideoSink frameSink = new VideoSink() {
            @Override
            public void onFrame(VideoFrame frame) {
                // Records the arrival time and rotated size before forwarding, so updateState and
                // updateAspect see every frame.
                lastFrameTime = SystemClock.elapsedRealtime();
                frameWidth = frame.getRotatedWidth();
                frameHeight = frame.getRotatedHeight();
                if (textureView != null) {
                    textureView.renderer.onFrame(frame);
                }
            }

            @Override
            public void setParentSink(VideoSink parentSink) {
                // Keeps the interface default.
                VideoSink.super.setParentSink(parentSink);
            }
        };
    }
}
