/*
 * Stand-in for Play services Vision's native barcode detector (play-services-vision and its
 * Dynamite module are not served from Maven Central). It decodes with ZXing instead: a Bitmap
 * through its RGB pixels, a buffer through its luminance bytes (one byte a pixel, rows of the
 * metadata's width). Only QR codes are read when the options ask for QR_CODE; format 0 reads
 * every format ZXing knows. It answers an empty array when the frame holds no code.
 */
package com.google.android.gms.internal.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class o000o0Oo_2 {

    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean released;

    public o000o0Oo_2(Context context, zzk options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if ((options.o000000 & Barcode.QR_CODE) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** Whether the detector can be used: true until it is released. */
    public synchronized boolean OooO0OO() {
        return !released;
    }

    /** Releases the detector; later detections fail. */
    public synchronized void OooO0Oo() {
        released = true;
    }

    /** Detects the codes in a bitmap. */
    public Barcode[] OooO0o(Bitmap bitmap, zzs metadata) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    /** Detects the codes in a luminance buffer of metadata.o000000 x metadata.o000000O bytes. */
    public Barcode[] OooO0oO(ByteBuffer buffer, zzs metadata) {
        int w = metadata.o000000, h = metadata.o000000O;
        byte[] data = new byte[w * h];
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        copy.get(data, 0, Math.min(data.length, copy.remaining()));
        return decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
    }

    private synchronized Barcode[] decode(LuminanceSource source) {
        if (released) {
            throw new IllegalStateException("Detector released");
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] found = result.getResultPoints();
            Point[] corners = new Point[found == null ? 0 : found.length];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Point(Math.round(found[i].getX()), Math.round(found[i].getY()));
            }
            int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : Barcode.ALL_FORMATS;
            return new Barcode[]{new Barcode(result.getText(), format, corners)};
        } catch (NotFoundException e) {
            return new Barcode[0];
        } finally {
            reader.reset();
        }
    }
}
