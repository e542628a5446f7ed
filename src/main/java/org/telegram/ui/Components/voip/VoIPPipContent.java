/*
 * Connects an active call to the shared picture-in-picture coordinator. The static update() keeps
 * one instance alive while a call service exists and either the call fragment or the floating call
 * window is showing. It registers a session and reports whether a floating window exists, and
 * releases the session otherwise. On system PiP entry a CallSystemPipView receives the call video,
 * and a half-second tick invalidates the session when the action state or remote-video presence
 * changes. Playback methods are fixed stubs, and the reported size comes from the remote
 * renderer's rotated frame.
 */
package org.telegram.ui.Components.voip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.Components.SeekSpeedDrawable;
import org.telegram.ui.VoIPFragment;
import org.telegram.utils.pip.PipAction;
import org.telegram.utils.pip.PipContent;
import org.telegram.utils.pip.PipContentBridge;
import org.telegram.utils.pip.PipCoordinator;
import org.telegram.utils.pip.PipSession;
import org.telegram.utils.pip.PipTextureView;
import org.webrtc.TextureViewRenderer;

public class VoIPPipContent implements PipContent {
    private static final int PRIORITY = 10;

    /**
     * Set only by update() and cleared by update() or onDismissed(), so at most one instance holds
     * a session at a time.
     */
    private static VoIPPipContent instance;

    private PipSession session;
    @Nullable
    private CallSystemPipView systemView;
    private boolean fragmentInSystem;

    /**
     * Last values seen by actionsTick; the session is invalidated only when one of them differs
     * from the fresh reading.
     */
    private long actionsKey;
    private boolean lastRemoteVideo;
    /**
     * Runs on the UI thread every 500 ms and always reschedules itself; only the cancel calls in
     * releaseSystemView and onSystemExit stop it.
     */
    private final Runnable actionsTick = new Runnable() {
        @Override
        public void run() {
            if (systemView != null) {
                systemView.update();
            }
            long key = CallPipActions.stateKey();
            boolean remoteVideo = CallSystemPipView.hasRemoteVideo(VoIPService.getSharedInstance());
            if (key != actionsKey || remoteVideo != lastRemoteVideo) {
                actionsKey = key;
                lastRemoteVideo = remoteVideo;
                if (session != null) {
                    session.invalidate();
                }
            }
            AndroidUtilities.runOnUIThread(this, 500);
        }
    };

    /**
     * Call this whenever the fragment or floating window appears or goes away; the instance lives
     * only while both a service and one of those views exist.
     */
    public static void update() {
        VoIPService service = VoIPService.getSharedInstance();
        boolean overlayCall = VoIPFragment.getInstance() != null || VoIPPiPView.getInstance() != null;
        if (service == null || !overlayCall) {
            if (instance != null) {
                // The static field is cleared before release(), so anything reached from release()
                // already sees no live instance.
                VoIPPipContent c = instance;
                instance = null;
                c.release();
            }
            return;
        }
        if (instance == null) {
            instance = new VoIPPipContent();
        }
        instance.updateState();
    }

    private void updateState() {
        // A dismissed or dead session is replaced by registering again, so update() after
        // onDismissed() starts a fresh session.
        if (session == null || !session.isAlive()) {
            session = PipCoordinator.getInstance().register(this);
        }
        // In state 2 the floating-window report is skipped and the session is only invalidated.
        if (session.getState() == 2) {
            session.invalidate();
            return;
        }
        boolean fragment = VoIPFragment.getInstance() != null;
        // The fragment takes precedence: while it exists, no floating window is reported even if
        // one is present.
        VoIPPiPView floating = fragment ? null : VoIPPiPView.getInstance();
        session.setOwnFloating(floating != null, floating != null && floating.isOverlay());
        session.invalidate();
    }

    private void release() {
        if (session != null) {
            // The field is nulled before release so the session is no longer referenced while it
            // is being torn down.
            PipSession s = session;
            session = null;
            s.release();
        }
    }

    @Override
    public boolean needsPipOutsideApp() {
        // False once the service is gone, is hanging up, or reports call state 10 or 11.
        VoIPService service = VoIPService.getSharedInstance();
        return service != null && !service.isHangingUp() &&
                service.getCallState() != 11 && service.getCallState() != 10;
    }

    @Override
    public boolean canEnterWithoutUi() {
        return PipContentBridge.canEnterWithoutUi(this);
    }

    @Nullable
    private TextureViewRenderer getSizeRenderer() {
        if (systemView != null) {
            TextureViewRenderer r = systemView.textureView.renderer;
            if (r.rotatedFrameWidth > 0) {
                return r;
            }
        }
        return getRemoteRenderer();
    }

    @Nullable
    private static TextureViewRenderer getRemoteRenderer() {
        VoIPFragment fragment = VoIPFragment.getInstance();
        // getCallingUserVideoView is only used as a renderer source when it is a VoIPTextureView.
        if (fragment != null && fragment.getCallingUserVideoView() instanceof VoIPTextureView) {
            return ((VoIPTextureView) fragment.getCallingUserVideoView()).renderer;
        }
        VoIPPiPView floating = VoIPPiPView.getInstance();
        if (floating != null) {
            return floating.callingUserTextureView.renderer;
        }
        return null;
    }

    @Override
    public boolean isPrimaryVisible() {
        VoIPFragment fragment = VoIPFragment.getInstance();
        return fragment != null && fragment.getCallingUserVideoView().isAttachedToWindow();
    }

    /**
     * A call has no timeline, so it always reports playing, never completed, zero position,
     * duration and buffer, and play, pause and seek do nothing.
     */
    @Override
    public boolean isPlaying() {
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
        return 0f;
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
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public void onSystemAction(int actionId) {
        CallPipActions.perform(actionId, false);
        // update() runs 300 ms later rather than at once, refreshing the session after the action
        // has been performed.
        AndroidUtilities.runOnUIThread(VoIPPipContent::update, 300);
    }

    @Override
    public void getSystemActions(@NonNull List<PipAction> out, int required) {
        CallPipActions.build(out, required, false);
    }

    @Override
    public View createSystemView(@NonNull Context context) {
        return new CallSystemPipView(context);
    }

    @Override
    public void releaseSystemView(@NonNull View view) {
        // The tick is cancelled before the view is released so it cannot call update() on a
        // released view.
        AndroidUtilities.cancelRunOnUIThread(actionsTick);
        // The field is cleared only when it refers to this view; a newer system view stays in
        // place.
        if (systemView == view) {
            systemView = null;
        }
        ((CallSystemPipView) view).release();
    }

    @Override
    public void onSystemEnter(@NonNull View view) {
        CallPipActions.onSystemEnter();
        systemView = (CallSystemPipView) view;
        systemView.update();
        // Seeding both values here means the first tick invalidates the session only if something
        // changed after entry.
        actionsKey = CallPipActions.stateKey();
        lastRemoteVideo = CallSystemPipView.hasRemoteVideo(VoIPService.getSharedInstance());
        // Cancelling before posting keeps at most one tick pending if entry is signalled twice.
        AndroidUtilities.cancelRunOnUIThread(actionsTick);
        AndroidUtilities.runOnUIThread(actionsTick, 500);
        // Reset on every entry so onSystemEntered hands the fragment's video over exactly once per
        // entry.
        fragmentInSystem = false;
        // Only the floating window hands over here; the fragment waits for onSystemEntered.
        if (VoIPFragment.getInstance() == null && VoIPPiPView.getInstance() != null) {
            VoIPPiPView.getInstance().enterSystemPip(systemView.textureView);
        }
    }

    @Override
    public void onSystemEntered(@NonNull View view) {
        VoIPFragment fragment = VoIPFragment.getInstance();
        // Skips stale callbacks for another view and repeated calls for the same entry.
        if (fragment != null && systemView == view && !fragmentInSystem) {
            fragmentInSystem = true;
            systemView.restartFrameWait();
            fragment.enterSystemPip(systemView.textureView);
        }
    }

    @Override
    public void onSystemExit(@NonNull View view) {
        CallPipActions.onSystemExit();
        AndroidUtilities.cancelRunOnUIThread(actionsTick);
        // Video goes back to the fragment if it exists, otherwise to the floating window.
        systemView = null;
        VoIPFragment fragment = VoIPFragment.getInstance();
        if (fragment != null) {
            fragment.exitSystemPip();
        } else if (VoIPPiPView.getInstance() != null) {
            VoIPPiPView.getInstance().exitSystemPip();
        }
    }

    @Override
    public void onExpandRequested() {
    }

    @Override
    public void onDismissed() {
        // Clearing session and instance lets the next update() register anew; the fragment then
        // closes without reopening PiP and the floating window finishes.
        session = null;
        if (instance == this) {
            instance = null;
        }
        VoIPFragment fragment = VoIPFragment.getInstance();
        if (fragment != null) {
            fragment.closeWithoutPip();
        }
        VoIPPiPView.finish();
    }

    /**
     * The floating view, overlay, media session player, rewind and resume queries are all answered
     * by PipContentBridge for this content.
     */
    @Override
    public View getFloatingView() {
        return PipContentBridge.getFloatingView(this);
    }

    @Override
    public boolean isOverlayAllowed() {
        return PipContentBridge.isOverlayAllowed(this);
    }

    @Override
    public void drawFloatingOverlay(Canvas canvas, int width, int height) {
        PipContentBridge.drawFloatingOverlay(this, canvas, width, height);
    }

    @Override
    public Player getMediaSessionPlayer() {
        return PipContentBridge.getMediaSessionPlayer(this);
    }

    @Override
    public boolean startRewind(boolean forward, float step, SeekSpeedDrawable drawable) {
        return PipContentBridge.startRewind(this, forward, step, drawable);
    }

    @Override
    public void updateRewind(float pos) {
        PipContentBridge.updateRewind(this, pos);
    }

    @Override
    public void cancelRewind() {
        PipContentBridge.cancelRewind(this);
    }

    @Override
    public boolean isRewinding() {
        return PipContentBridge.isRewinding(this);
    }

    @Override
    public boolean hasPlaybackControls() {
        return PipContentBridge.hasPlaybackControls(this);
    }

    @Override
    public boolean resumesWithApp() {
        return PipContentBridge.resumesWithApp(this);
    }

    @Override
    public void releasePrimary(@NonNull PipTextureView view) {
    }

    @Override
    public void restorePrimary(@NonNull SurfaceTexture texture) {
        // No primary surface is reused, so the returned texture is released at once.
        texture.release();
    }

    @Override
    public void getPrimaryVideoRect(@NonNull Rect out) {
        // An empty rect means no primary video area is reported.
        out.setEmpty();
    }

    @Override
    public int getContentWidth() {
        // Without remote video both dimensions are 1, giving a square 1:1 shape.
        if (!CallSystemPipView.hasRemoteVideo(VoIPService.getSharedInstance())) {
            return 1;
        }
        TextureViewRenderer r = getSizeRenderer();
        // With remote video but no decoded frame yet, the fallback is 9 wide by 16 tall; a frame
        // rotated to 720 by 1280 reports 720 here.
        return r != null && r.rotatedFrameWidth > 0 ? r.rotatedFrameWidth : 9;
    }

    @Override
    public int getContentHeight() {
        if (!CallSystemPipView.hasRemoteVideo(VoIPService.getSharedInstance())) {
            return 1;
        }
        TextureViewRenderer r = getSizeRenderer();
        return r != null && r.rotatedFrameHeight > 0 ? r.rotatedFrameHeight : 16;
    }
}
