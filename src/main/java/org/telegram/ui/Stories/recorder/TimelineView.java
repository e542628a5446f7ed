package org.telegram.ui.Stories.recorder;

/**
 * The story editor's timeline of video, audio and round tracks. Only its delegate contract is
 * here: the timeline is not built yet (the built StoryRecorder is a text-story page), and the
 * delegate's defaults, which ignore every update, come from TimelineDelegates.
 */
public class TimelineView {

    public interface TimelineDelegate {
        default void setProgress(float clamp) {
            TimelineDelegates.setProgress(this, clamp);
        }

        default void setTrackLevel(int index, float volume) {
            TimelineDelegates.setTrackLevel(this, index, volume);
        }

        default void setPlaying(boolean playing) {
            TimelineDelegates.setPlaying(this, playing);
        }

        default void setTrackOffset(int trackIndex, float offset) {
            TimelineDelegates.setTrackOffset(this, trackIndex, offset);
        }

        default void setSelected(boolean selected) {
            TimelineDelegates.setSelected(this, selected);
        }

        default void setSpeed(float speed) {
            TimelineDelegates.setSpeed(this, speed);
        }

        default void setPixelsPerSecond(float pixelsPerSecond) {
            TimelineDelegates.setPixelsPerSecond(this, pixelsPerSecond);
        }

        default void setTrackTime(int f, long time) {
            TimelineDelegates.setTrackTime(this, f, time);
        }

        default void setFadeProgress(boolean isStartFading, float progress) {
            TimelineDelegates.setFadeProgress(this, isStartFading, progress);
        }

        default void setTimeAndAnimate(long time, boolean i) {
            TimelineDelegates.setTimeAndAnimate(this, time, i);
        }

        default void setClipOffset(boolean start, float offset) {
            TimelineDelegates.setClipOffset(this, start, offset);
        }

        default void selectTrack(int trackIndex) {
            TimelineDelegates.selectTrack(this, trackIndex);
        }

        default void setStartOffset(float value) {
            TimelineDelegates.setStartOffset(this, value);
        }

        default void setTrackVolume(int f, float volume) {
            TimelineDelegates.setTrackVolume(this, f, volume);
        }

        default void notifyRecordingStarted() {
            TimelineDelegates.notifyRecordingStarted(this);
        }

        default void setVolume(float value) {
            TimelineDelegates.setVolume(this, value);
        }

        default void setDuration(long duration) {
            TimelineDelegates.setDuration(this, duration);
        }

        default void setEndOffset(float value) {
            TimelineDelegates.setEndOffset(this, value);
        }

        default void setZoom(float value) {
            TimelineDelegates.setZoom(this, value);
        }

        default void notifyScrollEnd() {
            TimelineDelegates.notifyScrollEnd(this);
        }

        default void setPlayheadTime(long time) {
            TimelineDelegates.setPlayheadTime(this, time);
        }
    }
}
