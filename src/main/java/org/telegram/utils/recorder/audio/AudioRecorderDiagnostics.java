/*
 * The recorder's diagnostics: every entry that AudioRecordingSession and AudioCapture write goes to
 * the caller's Logger, prefixed with the time since the session was made, and is also kept in
 * FileLog. A Logger that throws never breaks a recording: its failure is only written to FileLog.
 */
package org.telegram.utils.recorder.audio;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import org.telegram.messenger.FileLog;

final class AudioRecorderDiagnostics {

    private final AudioRecordingSession.Logger logger;
    private final long createdAtMs = SystemClock.elapsedRealtime();

    AudioRecorderDiagnostics(@NonNull AudioRecordingSession.Logger logger) {
        this.logger = logger;
    }

    void log(@NonNull String message) {
        String entry = prefix() + message;
        FileLog.d("AudioRecorder " + entry);
        try {
            logger.log(entry);
        } catch (Throwable t) {
            FileLog.e(t);
        }
    }

    void error(@NonNull String message, @NonNull Throwable throwable) {
        String entry = prefix() + message;
        FileLog.e("AudioRecorder " + entry, throwable);
        try {
            logger.error(entry, throwable);
        } catch (Throwable t) {
            FileLog.e(t);
        }
    }

    private String prefix() {
        return "+" + (SystemClock.elapsedRealtime() - createdAtMs) + "ms ";
    }
}
