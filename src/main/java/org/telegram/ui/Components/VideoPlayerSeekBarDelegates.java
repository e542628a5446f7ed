/*
 * Provides static no-op hooks for VideoPlayerSeekBar.SeekBarDelegate progress, drag start, drag
 * end and tap events. Each one ignores its arguments and returns immediately.
 */
package org.telegram.ui.Components;

abstract public class VideoPlayerSeekBarDelegates {
    public static void onSeekBarProgress(VideoPlayerSeekBar.SeekBarDelegate delegate, float progress) {
    }

    public static void onSeekBarDragStart(VideoPlayerSeekBar.SeekBarDelegate delegate) {
    }

    public static void onSeekBarDragEnd(VideoPlayerSeekBar.SeekBarDelegate delegate) {
    }

    public static void onSeekBarTap(VideoPlayerSeekBar.SeekBarDelegate delegate) {
    }
}
