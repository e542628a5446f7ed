package org.telegram.ui.Components.voip;

import android.content.Context;
import android.widget.FrameLayout;

import org.webrtc.TextureViewRenderer;

/** A call's video: the media engine's renderer filling the view, fitted or cropped by scaleType. */
public class VoIPTextureView extends FrameLayout {

    public static final int SCALE_TYPE_FIT = 0;
    public static final int SCALE_TYPE_FILL = 1;

    public final TextureViewRenderer renderer;
    public int scaleType;
    /** Behind the video (blurBackground): fills the space the fitted video leaves; null without it. */
    public android.view.View backgroundView;

    public VoIPTextureView(Context context, boolean isCamera, boolean applyRotation, boolean applyRoundCorners, boolean blurBackground) {
        super(context);
        if (blurBackground) {
            backgroundView = new android.view.View(context);
            backgroundView.setBackgroundColor(0xff1b1f23);
            addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        renderer = new TextureViewRenderer(context);
        addView(renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
