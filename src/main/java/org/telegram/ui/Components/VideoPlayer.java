package org.telegram.ui.Components;

import android.media.MediaPlayer;
import android.net.Uri;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

/** Plays one video or audio file through the platform MediaPlayer; times are in milliseconds. */
public class VideoPlayer {
    private MediaPlayer player;
    private boolean prepared;

    /** Opens uri; the duration and position are known once it is prepared. */
    public void preparePlayer(Uri uri) {
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(ApplicationLoader.applicationContext, uri);
            player.setOnPreparedListener(mp -> prepared = true);
            player.setOnErrorListener((mp, what, extra) -> {
                if (delegate != null) {
                    delegate.onError(VideoPlayer.this, new Exception("MediaPlayer error " + what + " " + extra));
                }
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            FileLog.e(e);
            if (delegate != null) {
                delegate.onError(this, e);
            }
        }
    }

    public long getDuration() {
        if (exoPlayer != null) {
            long duration = exoPlayer.getDuration();
            return duration == androidx.media3.common.C.TIME_UNSET ? 0 : duration;
        }
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    // ---- ExoPlayer (media3) path: the feed player (TgMediaPlayer) plays through these members. ----

    /** What the ExoPlayer path reports: state changes (Player.STATE_*), errors, size, first frame. */
    public interface VideoPlayerDelegate {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(VideoPlayer player, Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        boolean onSurfaceDestroyed(android.graphics.SurfaceTexture surfaceTexture);

        void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surfaceTexture);

        /** The ExoPlayer this player just made (before any media). */
        default void onNewPlayer(androidx.media3.exoplayer.ExoPlayer player) {
            VideoPlayerDelegates.onPlayerCreated(this, player);
        }

        /** The ExoPlayer about to be released. */
        default void onReleasePlayer(androidx.media3.exoplayer.ExoPlayer player) {
            VideoPlayerDelegates.onPlayerReleased(this, player);
        }

        default void onPositionDiscontinuity(androidx.media3.common.Player.PositionInfo oldPosition, androidx.media3.common.Player.PositionInfo newPosition, int reason) {
            VideoPlayerDelegates.onPositionDiscontinuity(this, oldPosition, newPosition, reason);
        }

        default void onSeekStarted(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime time) {
        }

        /** A seek's playback is ready again. */
        default void onSeekFinished(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime time) {
        }

        default void onRenderedFirstFrame(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime time) {
            VideoPlayerDelegates.onRenderedFirstFrame(this, time);
        }
    }

    private androidx.media3.exoplayer.ExoPlayer exoPlayer;
    private VideoPlayerDelegate delegate;
    private app.analytics4.VideoPlaybackStats playbackAnalytics;
    private String telemetrySource;
    private android.view.TextureView textureView;

    /** Created on first use, on the calling (main) thread's looper. */
    private androidx.media3.exoplayer.ExoPlayer exo() {
        if (exoPlayer == null) {
            exoPlayer = new androidx.media3.exoplayer.ExoPlayer.Builder(ApplicationLoader.applicationContext).build();
            exoPlayer.addListener(new androidx.media3.common.Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackAnalytics != null) {
                        playbackAnalytics.onPlayerState(playbackState);
                    }
                    if (delegate != null) {
                        delegate.onStateChanged(exoPlayer.getPlayWhenReady(), playbackState);
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (playbackAnalytics != null) {
                        if (isPlaying) {
                            playbackAnalytics.start();
                        }
                        playbackAnalytics.onPlaybackUpdate(isPlaying, exoPlayer.getCurrentPosition(), exoPlayer.getDuration(), exoPlayer.getPlaybackParameters().speed);
                    }
                    if (delegate != null) {
                        delegate.onStateChanged(exoPlayer.getPlayWhenReady(), exoPlayer.getPlaybackState());
                    }
                }

                @Override
                public void onPlayerError(androidx.media3.common.PlaybackException error) {
                    if (playbackAnalytics != null) {
                        playbackAnalytics.finish("error", error.errorCode);
                    }
                    if (delegate != null) {
                        delegate.onError(VideoPlayer.this, error);
                    }
                }

                @Override
                public void onVideoSizeChanged(androidx.media3.common.VideoSize videoSize) {
                    if (delegate != null) {
                        delegate.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {
                    if (delegate != null) {
                        delegate.onRenderedFirstFrame();
                    }
                }
            });
            exoPlayer.addAnalyticsListener(new DelegateEvents());
            if (delegate != null) {
                delegate.onNewPlayer(exoPlayer);
            }
        }
        return exoPlayer;
    }

    public void setDelegate(VideoPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    /** Names the screen that plays through this player, for its playback analytics. */
    public void setTelemetrySource(String source) {
        telemetrySource = source;
    }

    public String getTelemetrySource() {
        return telemetrySource;
    }

    public app.analytics4.VideoPlaybackStats getPlaybackAnalytics() {
        return playbackAnalytics;
    }

    public void setPlaybackAnalytics(app.analytics4.VideoPlaybackStats analytics) {
        playbackAnalytics = analytics;
    }

    /** Ends the attached analytics session with reason (e.g. "switch", "exit", "error"). */
    public void finishPlaybackAnalytics(String reason) {
        if (playbackAnalytics != null) {
            playbackAnalytics.finish(reason, null);
        }
    }

    /**
     * Opens uri in the ExoPlayer; type is the stream kind ("other" = a progressive file, the
     * container is found from the data), startPositionMs where playback begins (0 = start).
     */
    public void preparePlayer(Uri uri, String type, long startPositionMs) {
        androidx.media3.exoplayer.ExoPlayer player = exo();
        if (playbackAnalytics != null) {
            playbackAnalytics.classifySource(uri);
            playbackAnalytics.startLoading();
        }
        player.setMediaItem(androidx.media3.common.MediaItem.fromUri(uri), Math.max(0, startPositionMs));
        player.prepare();
    }

    /** Releases the ExoPlayer (and the platform player); async is accepted for callers that release off-thread. */
    public void releasePlayer(boolean async) {
        releasePlayer();
        if (exoPlayer != null) {
            if (delegate != null) {
                delegate.onReleasePlayer(exoPlayer);
            }
            exoPlayer.release();
            exoPlayer = null;
        }
        textureView = null;
    }

    public boolean isLooping() {
        return exoPlayer != null && exoPlayer.getRepeatMode() == androidx.media3.common.Player.REPEAT_MODE_ONE;
    }

    public void setLooping(boolean looping) {
        exo().setRepeatMode(looping ? androidx.media3.common.Player.REPEAT_MODE_ONE : androidx.media3.common.Player.REPEAT_MODE_OFF);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exo().setPlayWhenReady(playWhenReady);
    }

    public void play() {
        exo().play();
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.isPlaying();
    }

    /** Player.STATE_IDLE while nothing is prepared. */
    public int getPlaybackState() {
        return exoPlayer != null ? exoPlayer.getPlaybackState() : androidx.media3.common.Player.STATE_IDLE;
    }

    public void seekTo(long positionMs) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(positionMs);
        }
    }

    public void setPlaybackSpeed(float speed) {
        exo().setPlaybackSpeed(speed);
        if (playbackAnalytics != null && exoPlayer != null) {
            playbackAnalytics.onProgress(exoPlayer.getCurrentPosition(), exoPlayer.getDuration(), speed);
        }
    }

    public void setVolume(float volume) {
        exo().setVolume(volume);
    }

    public void setSurfaceView(android.view.SurfaceView surfaceView) {
        exo().setVideoSurfaceView(surfaceView);
    }

    public void setTextureView(android.view.TextureView view) {
        if (textureView != null && view != textureView) {
            textureView.setSurfaceTextureListener(null);
        }
        textureView = view;
        exo().setVideoTextureView(view);
    }

    /** The ExoPlayer's frame size, or null while it knows none. */
    public androidx.media3.common.VideoSize getVideoSize() {
        if (exoPlayer == null) {
            return null;
        }
        androidx.media3.common.VideoSize size = exoPlayer.getVideoSize();
        return size.width == 0 && size.height == 0 ? null : size;
    }

    /** The address of the media the ExoPlayer was last given (preparePlayer(uri, type, start)), or null. */
    public Uri getCurrentUri() {
        if (exoPlayer == null) {
            return null;
        }
        androidx.media3.common.MediaItem item = exoPlayer.getCurrentMediaItem();
        return item == null || item.localConfiguration == null ? null : item.localConfiguration.uri;
    }

    /** Hands the player's seeks, jumps and first frame (with their event times) to the delegate. */
    private class DelegateEvents implements androidx.media3.exoplayer.analytics.AnalyticsListener {
        private boolean seeking;

        @Override
        public void onPositionDiscontinuity(EventTime time, androidx.media3.common.Player.PositionInfo oldPosition, androidx.media3.common.Player.PositionInfo newPosition, int reason) {
            if (delegate != null) {
                delegate.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }
        }

        @Override
        public void onSeekStarted(EventTime time) {
            seeking = true;
            if (delegate != null) {
                delegate.onSeekStarted(time);
            }
        }

        @Override
        public void onPlaybackStateChanged(EventTime time, int state) {
            if (seeking && state == androidx.media3.common.Player.STATE_READY) {
                seeking = false;
                if (delegate != null) {
                    delegate.onSeekFinished(time);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame(EventTime time, Object output, long renderTimeMs) {
            if (delegate != null) {
                delegate.onRenderedFirstFrame(time);
            }
        }
    }
}
