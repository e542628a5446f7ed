package org.telegram.ui.Stories.recorder;

/**
 * The story camera's record button. Only its delegate contract is here: the button is not built
 * yet (the built StoryRecorder has no record control), and the delegate's default answers come
 * from RecordingLimits.
 */
public class RecordControl {

    public interface Delegate {
        default long getVideoDurationLimit() {
            return RecordingLimits.getVideoDurationLimit(this);
        }

        default long getAudioDurationLimit() {
            return RecordingLimits.getAudioDurationLimit(this);
        }

        default boolean allowsLongRecording() {
            return RecordingLimits.allowsLongRecording(this);
        }
    }
}
