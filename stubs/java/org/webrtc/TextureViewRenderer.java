/*
 * Stand-in for WebRTC's TextureView video renderer (org.webrtc), part of the call's native media
 * engine, which can't run on the JVM. It is a plain TextureView that takes frames as a sink but
 * draws none (no GPU): it keeps the last frame's rotated size and tells its events of the first
 * frame and of size changes. The media engine's stand-in sends no frames.
 */
package org.webrtc;

import android.content.Context;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoSink {

    public int rotatedFrameWidth;
    public int rotatedFrameHeight;
    private RendererCommon.RendererEvents events;
    private boolean firstFrameRendered;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        firstFrameRendered = false;
    }

    public void release() {
        events = null;
        firstFrameRendered = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        RendererCommon.RendererEvents listener = events;
        if (width != rotatedFrameWidth || height != rotatedFrameHeight) {
            rotatedFrameWidth = width;
            rotatedFrameHeight = height;
            if (listener != null) {
                listener.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (listener != null) {
                listener.onFirstFrameRendered();
            }
        }
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    public void setScalingType(RendererCommon.ScalingType type) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setRotateTextureWithScreen(boolean rotate) {
    }
}
