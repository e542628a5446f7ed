/*
 * Stand-in for Play services Vision's Barcode (play-services-vision is not served from Maven
 * Central). It holds what the app reads of one decoded code: the raw text (rawValue), the format
 * and the corner points (cornerPoints) in frame pixels. The format constants keep the library's values.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    /** The raw text of the code. */
    public String rawValue;
    /** The format, one of the constants above. */
    public int format;
    /** The corner points in frame pixels. */
    public Point[] cornerPoints;

    public Barcode(String rawValue, int format, Point[] cornerPoints) {
        this.rawValue = rawValue;
        this.format = format;
        this.cornerPoints = cornerPoints;
    }
}
