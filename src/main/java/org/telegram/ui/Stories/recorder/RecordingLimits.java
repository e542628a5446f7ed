/*
 * Supplies fixed limits: both duration getters return 60000 and long recording is always allowed.
 */
package org.telegram.ui.Stories.recorder;

// Default values for RecordControl.Delegate.
public abstract class RecordingLimits {
    public static long getVideoDurationLimit(RecordControl.Delegate delegate) {
        return 60000L;
    }

    public static long getAudioDurationLimit(RecordControl.Delegate delegate) {
        return 60000L;
    }

    /**
     * The delegate argument is never read here.
     */
    public static boolean allowsLongRecording(RecordControl.Delegate delegate) {
        return true;
    }
}
