/*
 * Wraps an Android Bitmap as an InputImage, copying its width and height at construction and
 * accepting only right-angle rotations. fromBitmap times the construction and reports format,
 * source, size, byte count and rotation to the vision-common metrics logger. There is no media
 * image, plane or transform data for this source, so those getters return null.
 */
package vision.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import api.client.Preconditions;

import metrics.MetricsLogger;
import metrics.MetricsRegistry;

import common.InputImage;

/**
 * Input image backed by a bitmap.
 */
public class BitmapImage implements InputImage {
    public final int format;
    public final int width;
    public final int height;
    public final int rotation;

    public final Matrix transform;

    public static BitmapImage fromBitmap(Bitmap bitmap, int rotation) {
        // The start time is taken before construction, so the metric also covers rotation
        // validation and field setup.
        long start = SystemClock.elapsedRealtime();
        BitmapImage result = new BitmapImage(bitmap, rotation);
        // Passes the same -1 format the constructor stores, with height before width to match
        // recordMetrics' parameter order.
        recordMetrics(-1, 1, start, bitmap.getHeight(), bitmap.getWidth(), bitmap.getAllocationByteCount(), rotation);
        return result;
    }

    public volatile Bitmap bitmap;
    /**
     * The constructor leaves buffer null, so getBuffer returns null unless it is assigned
     * elsewhere.
     */
    public volatile ByteBuffer buffer;

    public BitmapImage(Bitmap bitmap, int rotation) {
        // A null bitmap fails here, before its width and height are read.
        this.bitmap = Preconditions.checkNotNull(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        this.rotation = validateRotation(rotation);
        format = -1;
        transform = null;
    }

    public int getFormat() {
        return this.format;
    }

    public Image getMediaImage() {
        return null;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public Image.Plane[] getPlanes() {
        return null;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    public int getRotation() {
        return this.rotation;
    }

    public static int validateRotation(int rotation) {
        boolean condition;
        // Only exact right angles pass; 45 or -90 sets condition to false, and checkArgument then
        // rejects it with the message below.
        switch(rotation) {
            case 0:
            case 90:
            case 180:
            case 270:
                condition = true;
                break;
            default:
                condition = false;
                break;
        }
        Preconditions.checkArgument(condition, "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        return rotation;
    }

    public static void recordMetrics(int format, int source, long startUs, int height, int width, int byteCount, int rotation) {
        MetricsLogger.logEvent(MetricsRegistry.getLogger("vision-common"), format,
                source, startUs, height, width, byteCount, rotation);
    }

}
