/*
 * Static helpers for notifying an AudioRecordingSession.Listener of state, result, error, level,
 * waveform and elapsed-time events. Every body here is empty, so calling any of them has no effect
 * in this code.
 */
package org.telegram.utils.recorder.audio;

/**
 * The class is abstract and has only static members, so callers use it without an instance.
 */
public abstract class ListenerNotifier {
    public static void notifyStateChanged(AudioRecordingSession.Listener listener, AudioRecordingSession.StateInfo stateInfo) {}
    public static void notifyResult(AudioRecordingSession.Listener listener, AudioRecordingSession.Result result) {}
    public static void notifyError(AudioRecordingSession.Listener listener, Exception error) {}
    public static void notifyStarted(AudioRecordingSession.Listener listener) {}
    public static void notifyActiveChanged(AudioRecordingSession.Listener listener, boolean active) {}
    public static void notifyWaveform(AudioRecordingSession.Listener listener, long durationMs, long maxAmplitude, long averageAmplitude, byte[] waveform) {}
    public static void notifyCaptured(AudioRecordingSession.Listener listener, long durationMs, long fileSize) {}
    public static void notifyLevel(AudioRecordingSession.Listener listener, long capturedDurationMs, double normalizedLevel) {}
    public static void notifyElapsed(AudioRecordingSession.Listener listener, long elapsedMs) {}
}
