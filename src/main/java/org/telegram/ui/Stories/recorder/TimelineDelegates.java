/*
 * Holds static fallbacks for the timeline delegate callbacks, each taking the delegate first
 * followed by that callback's own arguments; every body is empty, so nothing is stored, returned
 * or forwarded.
 */
package org.telegram.ui.Stories.recorder;

// No-op defaults for TimelineView.TimelineDelegate.
public abstract class TimelineDelegates {

    /**
     * Ignores both the delegate and the value, so progress updates routed here are dropped.
     */
    public static void setProgress(TimelineView.TimelineDelegate zeroArray, float clamp) {
    }

    public static void setTrackLevel(TimelineView.TimelineDelegate zeroArray, int index, float volume) {
    }

    public static void setPlaying(TimelineView.TimelineDelegate zeroArray, boolean playing) {
    }

    public static void setTrackOffset(TimelineView.TimelineDelegate zeroArray, int trackIndex, float offset) {
    }

    public static void setSelected(TimelineView.TimelineDelegate zeroArray, boolean selected) {
    }

    public static void setSpeed(TimelineView.TimelineDelegate zeroArray, float speed) {
    }

    public static void setPixelsPerSecond(TimelineView.TimelineDelegate zeroArray, float pixelsPerSecond) {
    }

    /**
     * The track index and time are discarded; no clamping or range checks happen.
     */
    public static void setTrackTime(TimelineView.TimelineDelegate object, int f, long time) {
    }

    public static void setFadeProgress(TimelineView.TimelineDelegate b, boolean isStartFading, float progress) {
    }

    public static void setTimeAndAnimate(TimelineView.TimelineDelegate zeroArray, long time, boolean i) {
    }

    public static void setClipOffset(TimelineView.TimelineDelegate delegate, boolean start, float offset) {
    }

    /**
     * Selecting a track here changes nothing for any index, including negative or out-of-range
     * values.
     */
    public static void selectTrack(TimelineView.TimelineDelegate delegate, int trackIndex) {
    }

    public static void setStartOffset(TimelineView.TimelineDelegate object, float value) {
    }

    public static void setTrackVolume(TimelineView.TimelineDelegate object, int f, float volume) {
    }

    /**
     * Receives only the delegate, which is never dereferenced, so a null argument causes no
     * failure.
     */
    public static void notifyRecordingStarted(TimelineView.TimelineDelegate timelineDelegate) {

    }

    public static void setVolume(TimelineView.TimelineDelegate object, float value) {
    }

    public static void setDuration(TimelineView.TimelineDelegate object, long duration) {
    }

    public static void setEndOffset(TimelineView.TimelineDelegate object, float value) {
    }

    public static void setZoom(TimelineView.TimelineDelegate object, float value) {
    }

    public static void notifyScrollEnd(TimelineView.TimelineDelegate object) {
    }

    /**
     * The playhead time is ignored whatever its value, like every other fallback here.
     */
    public static void setPlayheadTime(TimelineView.TimelineDelegate object, long time) {

    }
}
