/*
 * Stand-in for Play services Vision's frame metadata parcel (play-services-vision is not served
 * from Maven Central): width (or the row stride of a plane), height, frame id, timestamp and
 * rotation, as vision.barcode.BarcodeDetector passes them to the native detector.
 */
package com.google.android.gms.internal.vision;

import vision.ImageFrame;

public class zzs {
    /** Width in pixels, or the row stride in bytes of a plane buffer. */
    public final int o000000;
    public final int o000000O;
    public final int o000000o;
    public final long o00000;
    public final int o00000O0;

    public zzs(int width, int height, int id, long timestampMillis, int rotation) {
        this.o000000 = width;
        this.o000000O = height;
        this.o000000o = id;
        this.o00000 = timestampMillis;
        this.o00000O0 = rotation;
    }

    /** Metadata of a frame: its size, sequence number, timestamp and rotation. */
    public static zzs o0000O0(ImageFrame frame) {
        ImageFrame.FrameMetadata m = frame.getMetadata();
        return new zzs(m.getWidth(), m.getHeight(), m.getSequence(), m.getTimestamp(), m.getRotation());
    }
}
