/*
 * What a feed item's player view drives: prepare a video from its config, play, pause or toggle,
 * seek, speed, volume, cache a later video, let go of the player, and ask the position and length.
 */
package com.lanmerex.player;

public interface IPlayerController {

    void prepareVideo(PlayerConfig playerConfig);

    void start();

    void startOrPause();

    void pause();

    /** Lets go of the shared player (stops listening to it). */
    void recycler();

    void cacheVideo(Object video);

    void setSpeed(float speed);

    void setVolume(float percent);

    /** percent is the position as a share of the length, 0..1. */
    void seekTo(float percent);

    boolean isPlaying();

    /** Milliseconds. */
    int getCurrentPosition();

    /** Milliseconds. */
    int getDuration();
}
