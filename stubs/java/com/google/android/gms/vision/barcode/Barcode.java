/*
 * Stand-in for Play services Vision's Barcode (play-services-vision is not served from Maven
 * Central). It holds what the app reads of one decoded code: the raw text (o000000O), the format
 * and the corner points (o00000O0) in frame pixels. The format constants keep the library's values.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    /** The raw text of the code. */
    public String o000000O;
    /** The format, one of the constants above. */
    public int o000000o;
    /** The corner points in frame pixels. */
    public Point[] o00000O0;

    public Barcode(String rawValue, int format, Point[] cornerPoints) {
        this.o000000O = rawValue;
        this.o000000o = format;
        this.o00000O0 = cornerPoints;
    }
}
