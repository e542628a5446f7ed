/*
 * The wallet's turning diamond on a TextureView. On every frame while it is shown and not paused,
 * the owner's pose callback runs first (it calls setPose), then the diamond picture is drawn
 * turned by that pose: yaw narrows it as a turning flat shape narrows, pitch shortens it. The
 * first drawn frame makes it ready; a frame that cannot be drawn reports onRenderError.
 */
package org.telegram.ui.Components.Premium.GLIcon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.TextureView;

import org.telegram.messenger.R;

public class WalletDiamondTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private final Runnable poseCallback;
    private final Drawable diamond;
    private float yaw, pitch;
    private boolean paused = true;
    private boolean available;
    private boolean ready;
    private final Runnable frame = this::drawFrame;

    public WalletDiamondTextureView(Context context, Runnable poseCallback) {
        this(context, poseCallback, 0);
    }

    /** style picks the look of the diamond; the flat drawing shows every style the same way. */
    public WalletDiamondTextureView(Context context, Runnable poseCallback, int style) {
        super(context);
        this.poseCallback = poseCallback;
        diamond = context.getResources().getDrawable(R.drawable.wallet_card_diamond).mutate();
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    /** Turn (radians) for the next frame; zooming and dragging are taken as given (the flat drawing needs neither). */
    public void setPose(float yaw, float pitch, boolean zooming, boolean dragging) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        removeCallbacks(frame);
        if (!paused) {
            postOnAnimation(frame);
        }
    }

    /** Whether a frame has been drawn. */
    public boolean isReady() {
        return ready;
    }

    /** A frame could not be drawn; owners show their still picture instead. */
    public void onRenderError() {
        setPaused(true);
    }

    private void drawFrame() {
        if (paused || !available) {
            return;
        }
        if (poseCallback != null) {
            poseCallback.run();
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            onRenderError();
            return;
        }
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            int w = getWidth(), h = getHeight();
            canvas.save();
            canvas.scale((float) Math.cos(yaw), (float) Math.cos(pitch), w / 2f, h / 2f);
            int size = Math.min(w, h);
            diamond.setBounds((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
            diamond.draw(canvas);
            canvas.restore();
        } finally {
            unlockCanvasAndPost(canvas);
        }
        ready = true;
        postOnAnimation(frame);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        available = true;
        setPaused(paused);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        available = false;
        removeCallbacks(frame);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
