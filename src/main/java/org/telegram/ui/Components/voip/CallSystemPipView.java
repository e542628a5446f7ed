package org.telegram.ui.Components.voip;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.voip.Instance;
import org.telegram.messenger.voip.VoIPService;

/**
 * The call as the system's picture-in-picture window shows it: the other side's video once it
 * sends video and a frame has come, else its avatar.
 */
public class CallSystemPipView extends FrameLayout {

    public final VoIPTextureView textureView;
    private final CallPipAvatarView avatarView;

    public CallSystemPipView(Context context) {
        super(context);
        avatarView = new CallPipAvatarView(context);
        textureView = new VoIPTextureView(context, false, true, false, false);
        textureView.scaleType = VoIPTextureView.SCALE_TYPE_FIT;
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            avatarView.setPeer(service.getAccount(), service.getPeerUser());
        } else {
            avatarView.setPlaceholder(0);
        }
        update();
    }

    public static boolean hasRemoteVideo(VoIPService service) {
        return service != null && service.getRemoteVideoState() == Instance.VIDEO_STATE_ACTIVE;
    }

    /** Video when the other side sends it and its first frame is drawn, the avatar otherwise. */
    public void update() {
        boolean video = hasRemoteVideo(VoIPService.getSharedInstance()) && textureView.renderer.rotatedFrameWidth > 0;
        textureView.setVisibility(video ? View.VISIBLE : View.INVISIBLE);
        avatarView.setVisibility(video ? View.GONE : View.VISIBLE);
    }

    /** The video moved here: its last frame size is stale, so the avatar shows until a new frame comes. */
    public void restartFrameWait() {
        textureView.renderer.rotatedFrameWidth = 0;
        textureView.renderer.rotatedFrameHeight = 0;
        update();
    }

    public void release() {
        removeAllViews();
    }
}
