/*
 * Stand-in for WebRTC's TextureView video renderer (org.webrtc), part of the call's native media
 * engine, which can't run on the JVM. It is a plain TextureView; no frames arrive, so the rotated
 * frame size stays 0 (unknown).
 */
package org.webrtc;

import android.content.Context;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView {

    public int rotatedFrameWidth;
    public int rotatedFrameHeight;

    public TextureViewRenderer(Context context) {
        super(context);
    }
}
