/*
 * Declares what a content source must provide. It reports priority, content size, buffered
 * progress and completion, hands its primary surface over through restorePrimary and
 * releasePrimary, and exposes play, pause, seek, duration and position. Rewinding runs through
 * startRewind, updateRewind and cancelRewind with a SeekSpeedDrawable, and drawFloatingOverlay
 * paints onto a canvas of a given size. For system mode the content creates and releases its own
 * view, is notified on enter, entered and exit, offers a media session Player, fills a PipAction
 * list up to a capacity and handles actions by integer id.
 */
package org.telegram.utils.pip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;

import java.util.List;

import org.telegram.ui.Components.SeekSpeedDrawable;

public interface PipContent {

    int getPriority();

    void onExpandRequested();

    boolean resumesWithApp();

    boolean isPrimaryVisible();

    int getContentWidth();

    int getContentHeight();

    void restorePrimary(@NonNull SurfaceTexture surfaceTexture);

    void releasePrimary(@NonNull PipTextureView textureView);

    boolean hasPlaybackControls();

    void play();

    void pause();

    boolean isPlaying();

    boolean isCompleted();

    void onDismissed();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long positionMs);

    boolean canEnterWithoutUi();

    boolean startRewind(boolean backward, float speedMultiplier, @NonNull SeekSpeedDrawable speedDrawable);

    void updateRewind(float seekTimeSeconds);

    void cancelRewind();

    boolean isRewinding();

    boolean isOverlayAllowed();

    void drawFloatingOverlay(@NonNull Canvas canvas, int width, int height);

    void getPrimaryVideoRect(@NonNull Rect out);

    boolean needsPipOutsideApp();

    float getBufferedProgress();

    void onSystemEnter(@NonNull View entering);

    void onSystemExit(@NonNull View exited);

    void onSystemEntered(@NonNull View entered);

    @Nullable
    View createSystemView(@NonNull Context systemContext);

    void releaseSystemView(@NonNull View view);

    @Nullable
    Player getMediaSessionPlayer();

    void getSystemActions(@NonNull List<PipAction> actions, int capacity);

    void onSystemAction(int actionId);

    @Nullable
    View getFloatingView();
}
