/*
 * Static helpers for notifying an AudioRecordingSession.OutputListener about a segment identified
 * by a token. Every body here is empty, so calling any of them has no effect in this code.
 */
package org.telegram.utils.recorder.audio;

import java.io.File;

/**
 * The class is abstract and has only static members, so callers use it without an instance.
 */
public abstract class OutputListenerNotifier {

    public static void notifyOutputReady(
            AudioRecordingSession.OutputListener listener,
            long segmentToken,
            File file,
            long startMs,
            long endMs
    ) {}

    public static void notifyOutputChanged(
            AudioRecordingSession.OutputListener listener,
            long segmentToken,
            File file,
            long startMs,
            long endMs
    ) {}

    public static void notifyOutputError(
            AudioRecordingSession.OutputListener listener,
            long segmentToken,
            Exception error
    ) {}

    public static void notifyOutputInvalidated(
            AudioRecordingSession.OutputListener listener,
            long segmentToken,
            AudioRecordingSession.OutputInvalidationReason reason
    ) {}

    public static void notifyOutputCompleted(
            AudioRecordingSession.OutputListener listener,
            long segmentToken,
            File file
    ) {}
}
