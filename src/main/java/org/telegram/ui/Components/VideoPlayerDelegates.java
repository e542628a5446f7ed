/*
 * Provides static no-op hooks for VideoPlayer.VideoPlayerDelegate events: player creation and
 * release, position discontinuities, playback start and end, and the first rendered frame. Each
 * method takes the delegate as its first argument and returns without effect.
 */
package org.telegram.ui.Components;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly.
 */
abstract public class VideoPlayerDelegates {
    public static void onPlayerCreated(VideoPlayer.VideoPlayerDelegate delegate, ExoPlayer exoPlayer) {
    }
    public static void onPositionDiscontinuity(VideoPlayer.VideoPlayerDelegate delegate, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }
    public static void onPlayerReleased(VideoPlayer.VideoPlayerDelegate delegate, ExoPlayer exoPlayer) {
    }

    public static void onPlaybackStarted(VideoPlayer.VideoPlayerDelegate delegate, AnalyticsListener.EventTime eventTime) {
    }

    public static void onRenderedFirstFrame(VideoPlayer.VideoPlayerDelegate delegate, AnalyticsListener.EventTime eventTime) {
    }

    public static void onPlaybackEnded(VideoPlayer.VideoPlayerDelegate delegate, AnalyticsListener.EventTime eventTime) {
    }
}
