package org.telegram.utils.recorder.audio;

/**
 * Reads the waveform of a recorded voice file through the recorder library (AudioRecorderNative is
 * package-private), for callers outside the recorder such as MediaController.getWaveform.
 */
public final class VoiceWaveform {
    private VoiceWaveform() {
    }

    public static byte[] read(String path) {
        return AudioRecorderNative.getWaveform(path);
    }
}
