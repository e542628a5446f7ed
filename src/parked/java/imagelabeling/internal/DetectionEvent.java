/*
 * Holds, in final fields, one detection's labeler, duration, result code and input image so the
 * logger can take it in place of a finished event; buildLog turns it into a LogEvent through the
 * labeler's buildMetricsEvent.
 */
package imagelabeling.internal;

import vision.image.BitmapImage;
import vision.label.internal.ErrorCode;
import vision.label.internal.LogEvent;

/** Represents an on-device image labeling detection event. */
public final class DetectionEvent {
    public final ImageLabeler labeler;
    public final long durationMs;
    public final ErrorCode errorCode;
    public final BitmapImage input;

    public DetectionEvent(ImageLabeler labeler, long durationMs, ErrorCode errorCode, BitmapImage input) {
        this.labeler = labeler;
        this.durationMs = durationMs;
        this.errorCode = errorCode;
        this.input = input;
    }

    public final LogEvent buildLog() {
        return labeler.buildMetricsEvent(durationMs, errorCode, input);
    }
}
