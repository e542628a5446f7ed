/*
 * Stand-in for the floating window's EGL video renderer (it draws a stream's frames into the
 * window's surface on the GPU), which can't run on the JVM: it takes the frames as a sink and
 * draws none.
 */
package org.telegram.ui.Components.voip;

import org.telegram.utils.pip.PipTextureView;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class PipEglRenderer implements VideoSink {

    public PipEglRenderer(PipTextureView textureView) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }

    public void release() {
    }
}
