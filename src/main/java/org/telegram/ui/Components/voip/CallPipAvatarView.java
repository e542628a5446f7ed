/*
 * Draws the audio-only PiP body: a dimmed background image filling the view, a round avatar, and
 * two blob waves behind it while the peer speaks. setPeer() or setPlaceholder() choose the images
 * and setSpeaking() sets the targets. onDraw() eases amplitude and speakingProgress toward those
 * targets each frame and re-invalidates until both settle.
 */
package org.telegram.ui.Components.voip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BlobDrawable;

// Audio-only PiP body: a blurred background behind the avatar
// and a sound wave around it while the peer talks
final class CallPipAvatarView extends View {

    private final ImageReceiver avatarImage = new ImageReceiver(this);
    private final ImageReceiver backgroundImage = new ImageReceiver(this);
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();

    private final BlobDrawable tinyWave = new BlobDrawable(9);
    private final BlobDrawable bigWave = new BlobDrawable(12);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    /**
     * amplitude and speakingProgress are the eased values that get drawn, while targetAmplitude
     * and speaking hold the latest input. lastFrameTime is 0 while no animation runs.
     */
    private float amplitude;
    private float targetAmplitude;
    private float speakingProgress;
    private boolean speaking;
    private long lastFrameTime;

    // The blob radii are defined in a 100-unit coordinate space that is
    // scaled to the avatar size when drawing
    private static final float REFERENCE_SIZE = 100f;

    public CallPipAvatarView(Context context) {
        super(context);
        dimPaint.setColor(0x80000000);
        wavePaint.setColor(Theme.getColor(Theme.key_voipgroup_speakingText));

        // Radii are set before generateBlob() so the generated shapes use them.
        tinyWave.minRadius = 48f;
        tinyWave.maxRadius = 58.999996f;
        bigWave.minRadius = 51f;
        bigWave.maxRadius = 61f;
        tinyWave.generateBlob();
        bigWave.generateBlob();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forwarded so both ImageReceivers attach and detach along with the view.
        avatarImage.onAttachedToWindow();
        backgroundImage.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        avatarImage.onDetachedFromWindow();
        backgroundImage.onDetachedFromWindow();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        backgroundImage.setImageCoords(0, 0, w, h);
        backgroundImage.draw(canvas);
        canvas.drawRect(0, 0, w, h, dimPaint);

        // Frame delta so the amplitude and speaking easing are
        // framerate-independent
        final long now = SystemClock.uptimeMillis();
        // After idle, the first step assumes 16 ms, and later gaps are capped at 48 ms. At 16 ms,
        // amplitude closes 16/120, about 13%, of its gap, and speakingProgress closes 8%.
        final long frameMs = lastFrameTime == 0 ? 16 : Math.min(48, now - lastFrameTime);
        lastFrameTime = now;
        amplitude += (targetAmplitude - amplitude) * Math.min(1f, frameMs / 120f);
        speakingProgress += ((speaking ? 1f : 0f) - speakingProgress) * Math.min(1f, frameMs / 200f);

        // Avatar centered slightly above the middle
        final float avatarPx = Math.min(w, h) * 0.42f;
        final float cx = w / 2f;
        final float cy = h / 2f - Math.min(w, h) * 0.04f;

        // Sound-wave pass, then the avatar on top
        if (speakingProgress > 0.01f) {
            bigWave.update(amplitude, 1f);
            tinyWave.update(amplitude, 1f);

            // Wave size follows the amplitude and the avatar size
            final float waveScale = (1f + amplitude * 0.8f) * avatarPx / REFERENCE_SIZE;
            canvas.save();
            canvas.translate(cx, cy);
            canvas.scale(waveScale, waveScale);
            wavePaint.setAlpha((int) (76 * speakingProgress));
            bigWave.draw(0, 0, canvas, wavePaint);
            wavePaint.setAlpha((int) (110 * speakingProgress));
            tinyWave.draw(0, 0, canvas, wavePaint);
            canvas.restore();
        }

        // The avatar grows by up to 20% about its center, gated by speakingProgress.
        final float avatarScale = 1f + amplitude * 0.2f * speakingProgress;
        avatarImage.setRoundRadius((int) (avatarPx / 2));
        avatarImage.setImageCoords(cx - avatarPx / 2, cy - avatarPx / 2, avatarPx, avatarPx);
        canvas.save();
        canvas.scale(avatarScale, avatarScale, cx, cy);
        avatarImage.draw(canvas);
        canvas.restore();

        // Keep the loop alive while the wave is visible or still easing
        if (speakingProgress > 0.01f || Math.abs(targetAmplitude - amplitude) > 0.005f) {
            invalidate();
        } else {
            // Resetting here makes the next start use the 16 ms default instead of the idle gap.
            lastFrameTime = 0;
        }
    }

    // Shows the peer's avatar, with its blurred photo as the background
    public void setPeer(int currentAccount, @Nullable TLObject peer) {
        // A User or Chat also supplies its small photo as the background. Any other peer,
        // including null, gives a null location, leaving the theme color drawable as placeholder.
        avatarDrawable.setInfo(currentAccount, peer);
        avatarImage.setForUserOrChat(peer, avatarDrawable);

        final ImageLocation mediaLocation;
        if (peer instanceof TLRPC.User) {
            mediaLocation = ImageLocation.getForUser((TLRPC.User) peer, ImageLocation.TYPE_SMALL);
        } else if (peer instanceof TLRPC.Chat) {
            mediaLocation = ImageLocation.getForChat((TLRPC.Chat) peer, ImageLocation.TYPE_SMALL);
        } else {
            mediaLocation = null;
        }
        backgroundImage.setImage(mediaLocation, "50_50_b",
                new ColorDrawable(Theme.getColor(Theme.key_voipgroup_listViewBackground)), null, peer, 0);
        invalidate();
    }

    // Reverts to the neutral avatar used when no caller info is available
    public void setPlaceholder(int currentAccount) {
        avatarDrawable.setInfo(0L);
        avatarDrawable.setAvatarType(6);
        setPeer(currentAccount, null);
    }

    // Maps the raw voice level to a 0..1 wave amplitude
    public void setSpeaking(boolean isSpeaking, float amplitudeValue) {
        speaking = isSpeaking;
        // The raw level is scaled by 15/80 and clamped. A level of 2 gives 0.375, and about 5.33
        // or more gives 1.
        targetAmplitude = Math.min(1f, Math.max(0f, amplitudeValue * 15f / 80f));
        invalidate();
    }

}
