/*
 * What a feed item's view shows of its player: FeedPlayerController passes the shared player's
 * events on to the view attached to it.
 */
package com.lanmerex.player;

public interface IPlayViewController {

    /** Playback turned on (after being off). */
    void onPlayStart();

    /** Keeps the screen on while playing (true) and lets it sleep again (false). */
    void changeScreenOn(boolean keepScreenOn);

    /** Playing (true) or paused (false): the play button follows it. */
    void setPlayBtState(boolean playWhenReady);

    /** The "current / total" time text; a view without a time label ignores it. */
    default void setDurationText(String duration) {
    }

    /** Played part, 0..1. */
    void setPlayProgress(float percentage);

    /** Buffered part, 0..1. */
    void setCacheProgress(float percentage);

    void showPlayErrorToast(String msg);

    /** The first frame is drawn: the thumbnail can go. */
    void hideVideoThumb();

    /** The player waits for data (true) or has enough again (false). */
    void onBuffering(boolean loading);

    void onPlayEnd();

    /** A landscape video on a phone (show true) gets the button that plays it full-screen. */
    void changeHorizonPlayBtnVisible(boolean show, VideoSize videoSize);

    /** Shows or hides the video's thumbnail; a view without one ignores it. */
    default void setThumbVisible(boolean visible) {
    }
}
