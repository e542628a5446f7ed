/*
 * Static counterparts of part of PipContent's methods, each taking the content as its first
 * argument. None of these bodies reads that argument. Each one either returns a fixed value or
 * does nothing: canEnterWithoutUi and isOverlayAllowed give true, and the rest give false, 0 or
 * null. Calls through this class therefore never reach the content itself.
 */
package org.telegram.utils.pip;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.media3.common.Player;

import java.util.List;

import org.telegram.ui.Components.SeekSpeedDrawable;

public abstract class PipContentBridge {

    public static boolean canEnterWithoutUi(PipContent content) { return true; }

    public static boolean needsPipOutsideApp(PipContent content) { return false; }

    public static int getPriority(PipContent content) { return 0; }

    public static boolean startRewind(PipContent content, boolean rewind, float speed, SeekSpeedDrawable drawable) { return false; }

    public static void cancelRewind(PipContent content) {}

    public static boolean isRewinding(PipContent content) { return false; }

    public static void updateRewind(PipContent content, float seekTime) {}

    public static boolean isOverlayAllowed(PipContent content) { return true; }

    public static void drawFloatingOverlay(PipContent content, Canvas canvas, int width, int height) {}

    public static View getFloatingView(PipContent content) { return null; }

    public static void onSystemEnter(PipContent content, View entering) {}

    public static void onSystemExit(PipContent content, View exited) {}

    public static void onSystemEntered(PipContent content, View entered) {}

    public static boolean isPlaying(PipContent content) { return false; }

    public static View createSystemView(PipContent content, Context context) { return null; }

    public static void releaseSystemView(PipContent content, View view) {}

    public static Player getMediaSessionPlayer(PipContent content) { return null; }

    /**
     * Adds nothing to actions, so callers get their list back as passed, whatever maxActions is.
     */
    public static void getSystemActions(PipContent content, List actions, int maxActions) {}

    public static void onSystemAction(PipContent content, int actionId) {}

    public static boolean hasPlaybackControls(PipContent content) { return false; }

    public static boolean resumesWithApp(PipContent content) { return false; }
}
