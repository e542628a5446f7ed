/*
 * Shows a live RTMP group-call stream in a floating window and in system picture-in-picture by
 * registering with a shared PiP coordinator and adding one extra remote sink on the call's first
 * visible video participant. That sink, FrameFanout, copies every frame to whichever of the two
 * legs is attached (a floating EGL renderer and the system view's texture renderer) and records
 * frame size and arrival time. Binding is recomputed from bindStream after every change to either
 * leg and on group-call notifications, so the sink is attached only while some leg exists. Stall
 * detection compares frame arrival against a start time, and either paints an avatar placeholder
 * frame into the floating leg or fades the system view's video out. Everything except onFrame is
 * driven from the main thread through posted runnables.
 */
package org.telegram.ui.Components.voip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;

import com.lanmerex.common.MainEntranceHelper;

import java.nio.ByteBuffer;
import java.util.List;

import launch.ILaunchActivity;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.voip.VideoCapturerDevice;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SeekSpeedDrawable;
import org.telegram.ui.GroupCallActivity;
import org.telegram.utils.pip.PipContentBridge;
import org.telegram.utils.pip.PipContent;
import org.telegram.utils.pip.PipCoordinator;
import org.telegram.utils.pip.PipSession;
import org.telegram.utils.pip.PipTextureView;
import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * {@link PipContent} for an RTMP livestream group call: fans the stream's first visible video
 * participant out to a floating window and a system PiP view.
 *
 * <p><b>Lifecycle.</b> The instance is a process-wide singleton bound to the account of the VoIP
 * service that was current when it was created. {@link #update()} re-binds it, and releases and
 * forgets it once there is no RTMP stream call; a later {@link #openFloating} creates a fresh
 * instance. A system-PiP view is attached only between {@code onSystemEnter} and
 * {@code onSystemExit}.
 */
public class RtmpStreamPipContent implements PipContent, NotificationCenter.NotificationCenterDelegate {

    /**
     * Returned unchanged by getPriority for the coordinator to use.
     */
    private static final int PRIORITY = 10;

    /** Time to the first frame after opening before the floating window counts as stalled. */
    private static final long NO_FRAMES_MS = 700;
    /** A frame this old means the stream is no longer producing video.*/
    private static final long STALL_MS = 5_000;

    /**
     * Set by obtain and cleared by update once no stream call remains; a cleared instance is
     * released and never reused.
     */
    @Nullable
    private static RtmpStreamPipContent instance;

    /**
     * Fixed at construction; the notification observers are registered on this account's center
     * and removed from it in release.
     */
    private final int account;
    /**
     * Created once and passed as the sink to add and remove, so its identity must stay the same
     * for removeExtraRemoteSink to find it.
     */
    private final FrameFanout fanout = new FrameFanout();

    /**
     * Null until ensureSession runs, and set back to null by release and onDismissed so the next
     * ensureSession registers a new one.
     */
    @Nullable
    private PipSession session;
    /**
     * Non-null only between onSystemEnter and detachSystemView; also used as a flag for restoring
     * the sheet's visibility.
     */
    @Nullable
    private StreamSystemView systemView;

    /**
     * Always mirrored in fanout.floating; every place that clears one clears the other before
     * releasing the renderer.
     */
    @Nullable
    private PipEglRenderer floatingRenderer;
    @Nullable
    private StallPlaceholder stallPlaceholder;

    /**
     * The participant currently fed into fanout, compared by reference in bindStream; null means
     * no sink is attached.
     */
    @Nullable
    private TLRPC.GroupCallParticipant boundParticipant;
    private boolean boundPresentation;

    /**
     * Start of the 700 ms grace window passed to isShowingVideo; reset each time a floating leg is
     * created.
     */
    private long floatingStartTime;

    /**
     * First runs NO_FRAMES_MS after startStallWatch and then reschedules itself every 500 ms until
     * releaseRenderers cancels it or the floating renderer is gone. While no video is showing, it
     * builds the placeholder once and then re-sends its frame on every tick. The placeholder is
     * kept after video resumes, so it is built only once.
     */
    private final Runnable stallTick = new Runnable() {
        @Override
        public void run() {
            PipEglRenderer renderer = floatingRenderer;
            if (renderer == null) {
                return;
            }
            if (!fanout.isShowingVideo(floatingStartTime)) {
                if (stallPlaceholder == null) {
                    stallPlaceholder = new StallPlaceholder();
                }
                stallPlaceholder.drawInto(renderer);
            }
            AndroidUtilities.runOnUIThread(this, 500);
        }
    };

    /**
     * Listens for call and visible-participant changes so the bound participant can follow the
     * stream; release removes both observers.
     */
    private RtmpStreamPipContent(int account) {
        this.account = account;
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.groupCallUpdated);
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.applyGroupCallVisibleParticipants);
    }

    // region public statics

    /** Closes the floating window when the group call sheet is shown. */
    public static void onSheetShown() {
        // Only a floating session is closed; a system-PiP session is left as it is.
        if (instance != null && instance.session != null && instance.session.isFloating()) {
            instance.closeFloatingForSheet();
        }
    }

    /** Opens the stream in a floating window and dismisses the group call sheet. */
    public static boolean openFloating(@NonNull Activity activity) {
        // Without a live, non-hanging-up RTMP call there is nothing to show, so no instance is
        // created.
        if (getStreamCall() == null) {
            return false;
        }

        RtmpStreamPipContent content = obtain();
        content.ensureSession();
        // A non-zero state means the coordinator already shows this content, so the result reports
        // whether that is the floating form.
        if (content.session.getState() != 0) {
            // The session is already showing.
            return content.session.isFloating();
        }

        // A null view means the coordinator did not start the floating window; no renderer or
        // binding is set up then.
        PipTextureView textureView = content.session.startFloating(activity, null, true);
        if (textureView == null) {
            return false;
        }

        // The floating leg must be set in fanout before bindStream, which only binds while some
        // leg is attached.
        content.floatingRenderer = new PipEglRenderer(textureView);
        content.fanout.floating = content.floatingRenderer;
        content.bindStream();
        content.startStallWatch();

        // The sheet is dismissed only after the floating window is up, so the stream stays visible
        // throughout.
        if (GroupCallActivity.groupCallInstance != null) {
            GroupCallActivity.groupCallInstance.dismiss();
        }
        notifyVisibility();
        return true;
    }

    /** Whether the stream is currently shown in a floating window. */
    public static boolean isFloating() {
        return instance != null && instance.session != null && instance.session.isFloating();
    }

    /**
     * Re-binds the instance to the current RTMP stream call, creating it if needed, or releases the
     * existing one once there is no such call.
     */
    public static void update() {
        // When the call ends or starts hanging up, the singleton is torn down; the field is
        // cleared first so any call made during release sees no instance.
        if (getStreamCall() == null) {
            if (instance != null) {
                RtmpStreamPipContent content = instance;
                instance = null;
                content.release();
            }
            return;
        }
        // Otherwise the instance is created or reused, its session is re-registered if it died,
        // the binding is recomputed, and the session is invalidated so it re-reads size and state.
        RtmpStreamPipContent content = obtain();
        content.ensureSession();
        content.bindStream();
        content.session.invalidate();
    }

    // endregion

    @NonNull
    private static RtmpStreamPipContent obtain() {
        // The account is taken from the VoIP service if one is running, otherwise from the
        // selected account, and is never changed afterwards.
        if (instance == null) {
            VoIPService service = VoIPService.getSharedInstance();
            instance = new RtmpStreamPipContent(service != null
                    ? service.getAccount() : UserConfig.selectedAccount);
        }
        return instance;
    }

    @Nullable
    private static ChatObject.Call getStreamCall() {
        VoIPService service = VoIPService.getSharedInstance();
        ChatObject.Call call = service != null ? service.groupCall : null;
        // Any missing link (no service, no group call, no call object, not an RTMP stream, or
        // hanging up) yields null, which callers treat as "no stream".
        if (service == null || call == null || call.call == null ||
                !call.call.rtmp_stream || service.isHangingUp()) {
            return null;
        }
        return call;
    }

    private void ensureSession() {
        // A session that is no longer alive is replaced with a new registration; an alive one is
        // reused.
        if (session == null || !session.isAlive()) {
            session = PipCoordinator.getInstance().register(this);
        }
    }

    private void release() {
        // The session field is nulled before current.release() so callbacks it triggers see no
        // session.
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.groupCallUpdated);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.applyGroupCallVisibleParticipants);
        if (session != null) {
            PipSession current = session;
            session = null;
            current.release();
        }
        releaseRenderers();
    }

    private void releaseRenderers() {
        // Cancelling the tick first stops it from painting into a renderer that is about to be
        // released.
        AndroidUtilities.cancelRunOnUIThread(stallTick);
        if (stallPlaceholder != null) {
            stallPlaceholder.release();
            stallPlaceholder = null;
        }
        // Both legs are detached from fanout before the renderer is released, so new frames are no
        // longer handed to it; unbindStream then removes the sink.
        fanout.floating = null;
        fanout.system = null;
        if (floatingRenderer != null) {
            floatingRenderer.release();
            floatingRenderer = null;
        }
        unbindStream();
    }

    // region binding

    private void bindStream() {
        VoIPService service = VoIPService.getSharedInstance();
        ChatObject.Call call = getStreamCall();

        // Only bind while a floating or system view is there to render the frames.
        boolean wanted = (fanout.floating != null || fanout.system != null) && call != null &&
                !call.visibleVideoParticipants.isEmpty();
        // The first entry of visibleVideoParticipants is always the one shown; with no entries, or
        // no leg attached, the target is null, which leads to unbinding.
        TLRPC.GroupCallParticipant participant = null;
        boolean presentation = false;
        if (wanted) {
            ChatObject.VideoParticipant videoParticipant = call.visibleVideoParticipants.get(0);
            participant = videoParticipant.participant;
            presentation = videoParticipant.presentation;
        }

        // Nothing changes when the same participant object and presentation flag are already
        // bound, so repeated notifications cost nothing.
        if (participant == boundParticipant && presentation == boundPresentation) {
            return;
        }

        // The old sink is always removed before a new one is added, so at most one remote sink
        // feeds fanout at a time.
        unbindStream();
        // If addExtraRemoteSink returns false, boundParticipant stays null and the next bindStream
        // tries again.
        if (participant != null && service != null &&
                service.addExtraRemoteSink(participant, presentation, fanout)) {
            boundParticipant = participant;
            boundPresentation = presentation;
            log("bound " + (presentation ? participant.presentationEndpoint : participant.videoEndpoint));
        }
    }

    private void unbindStream() {
        // boundPresentation is left as is; it only matters while boundParticipant is non-null.
        if (boundParticipant != null) {
            VoIPService service = VoIPService.getSharedInstance();
            if (service != null) {
                service.removeExtraRemoteSink(boundParticipant, boundPresentation, fanout);
            }
            boundParticipant = null;
        }
    }

    // endregion

    // region layouts

    private void detachSystemView(@NonNull View view) {
        // Views other than the current system view are ignored, so detaching a stale view does not
        // disturb a newer one.
        if (view == systemView) {
            systemView.stop();
            systemView = null;
            fanout.system = null;
            bindStream();
        }
    }

    /** Hands the floating window back to the group call sheet. */
    private void closeFloatingForSheet() {
        if (session == null) {
            return;
        }
        // The renderer is taken into a local and both references are cleared at once, so the
        // floating leg gets no more frames while the coordinator runs its expand.
        PipEglRenderer renderer = floatingRenderer;
        floatingRenderer = null;
        fanout.floating = null;

        // The renderer and the returned texture are released only when the coordinator hands
        // control back, and bindStream then unbinds the sink if no system leg remains.
        session.completeExpand(surfaceTexture -> {
            if (renderer != null) {
                renderer.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            // Rebind now that the floating leg is gone.
            bindStream();
        });
        notifyVisibility();
    }

    // endregion

    // region PipContent: video halves

    @Override
    public void releasePrimary(@NonNull PipTextureView textureView) {
        // Called when the coordinator supplies a new floating texture; this rebuilds the floating
        // leg just as openFloating does.
        floatingRenderer = new PipEglRenderer(textureView);
        fanout.floating = floatingRenderer;
        bindStream();
        startStallWatch();
    }

    /** Drops the floating leg and releases its renderer and the given texture. */
    @Override
    public void restorePrimary(@NonNull SurfaceTexture surfaceTexture) {
        // The leg is detached and the binding recomputed before the renderer is released, so
        // fanout stops passing frames to it first.
        PipEglRenderer renderer = floatingRenderer;
        floatingRenderer = null;
        fanout.floating = null;
        bindStream();
        if (renderer != null) {
            renderer.release();
        }
        surfaceTexture.release();
    }

    private void startStallWatch() {
        // The grace window starts now, and any pending tick is cancelled so only one tick chain
        // runs.
        floatingStartTime = SystemClock.elapsedRealtime();
        AndroidUtilities.cancelRunOnUIThread(stallTick);
        AndroidUtilities.runOnUIThread(stallTick, NO_FRAMES_MS);
    }

    // endregion

    // region PipContent: shared

    @Override
    public int getContentWidth() {
        // The measured frame size wins once a frame has arrived; until then an aspect ratio of
        // 1.7778 gives 1778 by 1000, and no aspect ratio gives 16 by 9.
        if (fanout.frameWidth > 0) {
            return fanout.frameWidth;
        }
        float aspect = getParticipantAspect();
        return aspect > 0 ? Math.round(aspect * 1000) : 16;
    }

    @Override
    public int getContentHeight() {
        if (fanout.frameHeight > 0) {
            return fanout.frameHeight;
        }
        // Pairs with getContentWidth: 1000 when the aspect-based width of aspect*1000 is used, 9
        // with the 16 fallback.
        return getParticipantAspect() > 0 ? 1000 : 9;
    }

    private static float getParticipantAspect() {
        ChatObject.Call call = getStreamCall();
        // Reads the same first visible participant that bindStream binds, returning 0 when there
        // is no call or participant.
        return call != null && !call.visibleVideoParticipants.isEmpty()
                ? call.visibleVideoParticipants.get(0).aspectRatio : 0;
    }

    @Override
    public boolean isPlaying() {
        // A livestream is always reported as playing and never completed, with no position,
        // duration or buffer.
        return true;
    }

    @Override
    public boolean isCompleted() {
        return false;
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
    public void play() {
        // a livestream PiP isn't scrubbable: play/pause don't apply
    }

    @Override
    public void pause() {

    }

    @Override
    public void seekTo(long positionMs) {

    }

    @Override
    public boolean isOverlayAllowed() {
        // This and the other bridge calls pass this content to PipContentBridge, which supplies
        // the behaviour.
        return PipContentBridge.isOverlayAllowed(this);
    }

    @Override
    public void drawFloatingOverlay(Canvas canvas, int width, int height) {
        PipContentBridge.drawFloatingOverlay(this, canvas, width, height);
    }

    // endregion

    // region PipContent: fullscreen detection

    @Override
    public boolean isPrimaryVisible() {
        // The primary counts as visible only while the group call sheet exists, is shown, and is
        // showing an RTMP stream.
        return GroupCallActivity.groupCallInstance != null &&
                GroupCallActivity.groupCallUiVisible &&
                GroupCallActivity.groupCallInstance.isRtmpStream();
    }

    @Override
    public View getFloatingView() {
        return PipContentBridge.getFloatingView(this);
    }

    // endregion

    // region PipContent: system PiP

    @Override
    public boolean needsPipOutsideApp() {
        // System PiP outside the app is wanted exactly while a stream call is live.
        return getStreamCall() != null;
    }

    @Override
    public boolean hasPlaybackControls() {
        // A livestream has no seekable timeline.
        return false;
    }

    @Override
    public Player getMediaSessionPlayer() {
        return PipContentBridge.getMediaSessionPlayer(this);
    }

    @Override
    public boolean isRewinding() {
        return PipContentBridge.isRewinding(this);
    }

    @Override
    public boolean startRewind(boolean forward, float speed, SeekSpeedDrawable drawable) {
        return PipContentBridge.startRewind(this, forward, speed, drawable);
    }

    @Override
    public void updateRewind(float dx) {
        PipContentBridge.updateRewind(this, dx);
    }

    @Override
    public void cancelRewind() {
        PipContentBridge.cancelRewind(this);
    }

    @Override
    public boolean canEnterWithoutUi() {
        return PipContentBridge.canEnterWithoutUi(this);
    }

    @Override
    public boolean resumesWithApp() {
        return PipContentBridge.resumesWithApp(this);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    // endregion

    // region PipContent: system view

    @Override
    public View createSystemView(@NonNull Context context) {
        return new StreamSystemView(context);
    }

    @Override
    public void onSystemEnter(@NonNull View view) {
        // The view passed in is the one from createSystemView, hence the cast.
        systemView = (StreamSystemView) view;
        systemView.start();
        // The system leg is the texture view's renderer, so stream frames go straight to it;
        // bindStream can now bind even with no floating leg.
        fanout.system = systemView.textureView.renderer;
        bindStream();
    }

    @Override
    public void onSystemEntered(@NonNull View view) {
        // The sheet is hidden only after entry completes, and it is shown again on exit or
        // release.
        setSheetHidden(true);
    }

    @Override
    public void onSystemExit(@NonNull View view) {
        // The sheet comes back before the view is detached and the binding recomputed.
        setSheetHidden(false);
        detachSystemView(view);
    }

    @Override
    public void releaseSystemView(@NonNull View view) {
        // The sheet is shown again only if the released view is the current one; a stale view does
        // not affect the sheet.
        if (view == systemView) {
            setSheetHidden(false);
        }
        detachSystemView(view);
        ((StreamSystemView) view).release();
    }

    // endregion

    // region PipContent: actions and dismissal

    @Override
    public void getSystemActions(List list, int aspectRatio) {
        PipContentBridge.getSystemActions(this, list, aspectRatio);
    }

    @Override
    public void onSystemAction(int index) {
        PipContentBridge.onSystemAction(this, index);
    }

    @Override
    public void getPrimaryVideoRect(@NonNull Rect rect) {
        // No primary video rect is reported for the stream.
        rect.setEmpty();
    }

    @Override
    public void onDismissed() {
        // The session is gone: drop the renderers and re-evaluate the stream.
        session = null;
        // A non-null systemView means the sheet may have been hidden by onSystemEntered, so it is
        // restored here.
        if (systemView != null) {
            setSheetHidden(false);
        }
        releaseRenderers();
        notifyVisibility();
        // Posted rather than called directly so update runs after the coordinator finishes
        // dismissing; it either re-registers a session for the live call or tears the instance
        // down.
        AndroidUtilities.runOnUIThread(RtmpStreamPipContent::update);
    }

    // endregion

    // region PipContent: expansion

    @Override
    public void onExpandRequested() {
        VoIPService service = VoIPService.getSharedInstance();
        ILaunchActivity activity = MainEntranceHelper.getILaunchActivity();
        // Without a service, a launch activity or a live stream there is nowhere to expand to, so
        // the PiP session is dismissed instead.
        if (service == null || activity == null || getStreamCall() == null) {
            if (session != null) {
                session.dismiss();
            }
            return;
        }
        // The sheet is created for the service's account if it is not open yet, before the
        // floating window hands back to it.
        if (GroupCallActivity.groupCallInstance == null) {
            GroupCallActivity.create(activity, AccountInstance.getInstance(service.getAccount()),
                    null, null, false, null);
        }

        closeFloatingForSheet();
    }

    // endregion

    // region helpers

    private static void setSheetHidden(boolean hidden) {
        Dialog dialog = GroupCallActivity.groupCallInstance;
        // Only the decor view's visibility changes, so the dialog stays open and keeps its state
        // while hidden.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private static void notifyVisibility() {
        // Posted to the main thread so listeners of the global center are notified there whichever
        // thread calls this.
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getGlobalInstance()
                .postNotificationName(NotificationCenter.groupCallVisibilityChanged));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The account argument is not checked here; the observers were registered only on this
        // instance's account.
        if (id == NotificationCenter.groupCallUpdated ||
                id == NotificationCenter.applyGroupCallVisibleParticipants) {
            bindStream();
            if (systemView != null) {
                systemView.update();
            }
        }
    }

    private static void log(String message) {
        if (BuildVars.LOGS_ENABLED) {
            FileLog.d("rtmp pip: " + message);
        }
    }

    // endregion

    /**
     * Fans stream frames out to the floating and system legs and tracks frame size and arrival
     * time. frameWidth/frameHeight stay 0 until the first frame arrives, so getContentWidth/Height
     * fall back to the participant's aspect ratio.
     */
    public final class FrameFanout implements VideoSink {

        /**
         * Volatile so values written in onFrame are visible to readers on other threads, such as
         * the getContent size methods and isShowingVideo.
         */
        volatile int frameWidth;
        volatile int frameHeight;
        volatile long lastFrameTime;

        /**
         * Read once per frame into locals, so a leg cleared mid-frame is either called for that
         * whole frame or skipped.
         */
        @Nullable
        volatile VideoSink floating;
        @Nullable
        volatile VideoSink system;

        /**
         * Runs on the main thread so the session can re-measure and the system view can re-check
         * whether video is showing.
         */
        private final Runnable onSizeChanged = () -> {
            if (session != null) {
                session.invalidate();
            }
            if (systemView != null) {
                systemView.update();
            }
        };

        private FrameFanout() {
        }

        /**
         * True within NO_FRAMES_MS of since while no frame has arrived after it, otherwise while the
         * newest frame is less than STALL_MS old.
         */
        public boolean isShowingVideo(long since) {
            long now = SystemClock.elapsedRealtime();
            long last = lastFrameTime;
            // With no frame since the start, since=1000 gives true at now=1500 (500 < 700) and
            // false at now=1800; after a frame at last=2000, it is true at now=6000 (4000 < 5000)
            // and false at now=7100.
            return last >= since ? now - last < STALL_MS : now - since < NO_FRAMES_MS;
        }

        @Override
        public void onFrame(VideoFrame frame) {
            // Deliver to both legs, record the arrival time and the size, and post size changes
            // to the main thread.
            long now = SystemClock.elapsedRealtime();
            // Since lastFrameTime starts at 0, the first frame almost always counts as fresh, as
            // does the first after a gap over STALL_MS; this posts onSizeChanged even when the
            // size is unchanged, so the UI notices resumed video.
            boolean becameFresh = now - lastFrameTime > STALL_MS;
            lastFrameTime = now;

            int width = frame.getRotatedWidth();
            int height = frame.getRotatedHeight();
            // Only size changes and recoveries post to the main thread, so a steady stream posts
            // nothing per frame.
            if (width != frameWidth || height != frameHeight || becameFresh) {
                frameWidth = width;
                frameHeight = height;
                AndroidUtilities.runOnUIThread(onSizeChanged);
            }

            // The frame is passed as is to each sink; fanout does not retain or release it.
            VideoSink floatingSink = floating;
            VideoSink systemSink = system;
            if (floatingSink != null) {
                floatingSink.onFrame(frame);
            }
            if (systemSink != null) {
                systemSink.onFrame(frame);
            }
        }
    }

    /**
     * Paints the chat's avatar on a dark background as a real VideoFrame, fed to the floating
     * renderer while the stream shows no video.
     */
    public static final class StallPlaceholder {

        /**
         * Fixed 640 by 360 frame; both sides are even, as the 2:2 chroma subsampling in toI420
         * needs.
         */
        private static final int WIDTH = 640;
        private static final int HEIGHT = 360;

        /**
         * Attached in the constructor and detached in release; its delegate triggers a rebuild
         * when the real avatar loads.
         */
        private final ImageReceiver imageReceiver = new ImageReceiver();
        @Nullable
        private VideoFrame frame;

        public StallPlaceholder() {
            VoIPService service = VoIPService.getSharedInstance();
            TLRPC.Chat chat = service != null ? service.getChat() : null;

            AvatarDrawable drawable = new AvatarDrawable();
            if (chat != null) {
                drawable.setInfo(service.getAccount(), chat);
                imageReceiver.setCurrentAccount(service.getAccount());
            }
            imageReceiver.setRoundRadius(60);
            // Thumbnails are skipped so the frame is rebuilt only for the final image; until then
            // the constructor's frame shows the AvatarDrawable fallback.
            imageReceiver.setDelegate((receiver, set, thumb, memCache) -> {
                // Redraw once the avatar itself (not a thumb) has been set.
                if (set && !thumb) {
                    rebuild();
                }
            });
            imageReceiver.onAttachedToWindow();
            imageReceiver.setImage(chat != null ? ImageLocation.getForChat(chat, 1) : null,
                    "100_100", drawable, null, chat, 0);
            // Builds a frame right away, so drawInto has something to send before the avatar
            // loads.
            rebuild();
        }

        private void rebuild() {
            // A new bitmap is drawn each time and recycled once converted, so only the I420 copy
            // stays in memory.
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF1B1F23);
            // Centres a 120 by 120 avatar: left 320 - 60 = 260, top 180 - 60 = 120; the round
            // radius of 60 makes it a circle.
            imageReceiver.setImageCoords(WIDTH / 2f - 60, HEIGHT / 2f - 60, 120, 120);
            imageReceiver.draw(canvas);

            // Rotation 0 and timestamp 0; the new frame is made before the old one is released, so
            // frame is never left pointing at a released buffer.
            VideoFrame newFrame = new VideoFrame(toI420(bitmap), 0, 0);
            bitmap.recycle();
            if (frame != null) {
                frame.release();
            }
            frame = newFrame;
        }

        private static JavaI420Buffer toI420(@NonNull Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Pixels are read in ARGB int form, with alpha ignored below.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
            ByteBuffer dataY = buffer.getDataY();
            ByteBuffer dataU = buffer.getDataU();
            ByteBuffer dataV = buffer.getDataV();
            int strideY = buffer.getStrideY();
            int strideU = buffer.getStrideU();
            int strideV = buffer.getStrideV();

            // Fixed-point RGB to limited-range YUV: black gives Y = (128 >> 8) + 16 = 16 and U = V
            // = 128, and white gives Y = ((220 * 255 + 128) >> 8) + 16 = 235.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = pixels[y * width + x];
                    int r = (argb >> 16) & 0xFF;
                    int g = (argb >> 8) & 0xFF;
                    int b = argb & 0xFF;
                    // Absolute puts with row strides are used so any padding the buffer has at row
                    // ends is skipped and the buffer position does not change.
                    dataY.put(y * strideY + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                    // Each U and V sample takes the top-left pixel of its 2 by 2 block rather than
                    // an average, giving 320 by 180 chroma planes for this frame.
                    if ((y & 1) == 0 && (x & 1) == 0) {
                        dataU.put((y >> 1) * strideU + (x >> 1),
                                (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                        dataV.put((y >> 1) * strideV + (x >> 1),
                                (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    }
                }
            }
            return buffer;
        }

        /** Feeds the placeholder frame to the given sink. */
        public void drawInto(@NonNull VideoSink sink) {
            // Sends the same frame object on every call; sinks receive it without ownership, and
            // release frees it.
            if (frame != null) {
                sink.onFrame(frame);
            }
        }

        public void release() {
            // Detaches the image receiver, matching the attach in the constructor, and frees the
            // last frame; drawInto does nothing after this.
            imageReceiver.onDetachedFromWindow();
            if (frame != null) {
                frame.release();
                frame = null;
            }
        }
    }

    /**
     * The system-PiP view: the chat's avatar with the stream's video on top, faded out while no
     * video arrives.
     */
    @SuppressLint("ViewConstructor")
    public final class StreamSystemView extends FrameLayout {

        /**
         * Its renderer is the system leg that onSystemEnter puts into fanout.
         */
        final VoIPTextureView textureView;
        private final CallPipAvatarView avatarView;
        /**
         * Used as the start for isShowingVideo, so the 700 ms grace period counts from when this
         * view was created.
         */
        private final long createdAt = SystemClock.elapsedRealtime();
        /**
         * Starts true with the texture fully visible, so the first fade happens only when video is
         * found missing.
         */
        private boolean videoShown = true;
        private boolean started;

        /**
         * Re-checks every 500 ms while started, so a stall shows even when no frame or
         * notification arrives.
         */
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                update();
                if (started) {
                    AndroidUtilities.runOnUIThread(this, 500);
                }
            }
        };

        /**
         * The black background is covered by the avatar, and the video sits over the avatar, so
         * fading the video out reveals the avatar.
         */
        public StreamSystemView(@NonNull Context context) {
            super(context);
            setBackgroundColor(0xFF000000);

            avatarView = new CallPipAvatarView(context);
            addView(avatarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            // The renderer is initialised with the shared capture EGL context and fill scaling, so
            // frames crop to fill the PiP window.
            textureView = new VoIPTextureView(context, false, false, false, false);
            textureView.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            textureView.scaleType = VoIPTextureView.SCALE_TYPE_FILL;
            textureView.renderer.setRotateTextureWithScreen(true);
            textureView.renderer.init(VideoCapturerDevice.getEglBase().getEglBaseContext(), null);
            // Its own background view is hidden so the avatar beneath shows through when the video
            // fades.
            if (textureView.backgroundView != null) {
                textureView.backgroundView.setVisibility(GONE);
            }
            addView(textureView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            // The avatar is set only while a stream call and its chat exist; otherwise the avatar
            // view keeps its default content.
            ChatObject.Call call = getStreamCall();
            VoIPService service = VoIPService.getSharedInstance();
            if (call != null && service != null && service.getChat() != null) {
                avatarView.setPeer(service.getAccount(), service.getChat());
            }
        }

        public void start() {
            // The started flag keeps repeated start calls from scheduling a second tick chain,
            // while the immediate update still runs every time.
            if (!started) {
                started = true;
                AndroidUtilities.runOnUIThread(tick, 500);
            }
            update();
        }

        public void stop() {
            started = false;
            AndroidUtilities.cancelRunOnUIThread(tick);
        }

        public void update() {
            // Called from the tick, from onSizeChanged and on group-call notifications, all on the
            // main thread.
            setVideoShown(fanout.isShowingVideo(createdAt));
        }

        public void release() {
            stop();
            textureView.renderer.release();
        }

        private void setVideoShown(boolean shown) {
            // Unchanged states return early, so repeated ticks do not restart the animation.
            if (videoShown == shown) {
                return;
            }
            videoShown = shown;
            // Cancelling first makes a reversal mid-fade start from the current alpha toward the
            // new target over 200 ms.
            textureView.animate().cancel();
            textureView.animate().alpha(shown ? 1f : 0f).setDuration(200).start();
        }
    }
}
