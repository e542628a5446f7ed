/*
 * Turns bitmap and byte-based frames into Bitmaps. toBitmap chooses a path from the format code. A
 * bitmap is only cropped and rotated. Byte frames are first gathered into one array by
 * yuv420ToNv21 and copyPlane, or reordered by nv21ToYuv420, then compressed with nv21ToJpeg,
 * decoded by BitmapFactory and finished by rotateBitmap. No state is kept, so the shared INSTANCE
 * serves every caller.
 */
package vision.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.util.Log;

import com.google.mlkit.common.MlKitException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import api.client.Preconditions;
import vision.image.BitmapImage;

public class ImageConvertUtils {
    public static final ImageConvertUtils INSTANCE = new ImageConvertUtils();

    /** Compresses an NV21 frame into JPEG bytes. */
    public static byte[] nv21ToJpeg(byte[] nv21Bytes, int width, int height) throws MlKitException {
        // With null strides YuvImage assumes tightly packed rows, so nv21Bytes must hold
        // width*height luma bytes followed by the chroma bytes with no row padding.
        YuvImage yuvImage = new YuvImage(nv21Bytes, 17, width, height, null);
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            return stream.toByteArray();
        } catch (IOException e) {
            Log.w("ImageConvertUtils", "Error closing ByteArrayOutputStream");
            throw new MlKitException("Image conversion error from NV21 format", 13, e);
        }
    }

    public static ImageConvertUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Format -1 reads getBitmap, 35 reads getPlanes, and 842094169 and 17 read getBuffer. For -1
     * the image's own width and height set the crop, while the buffer paths crop to the decoded
     * JPEG's size.
     */
    public Bitmap toBitmap(BitmapImage image) throws MlKitException {
        if (image.getFormat() == -1) {
            return rotateBitmap((Bitmap) Preconditions.checkNotNull(image.getBitmap()), image.getRotation(), image.getWidth(), image.getHeight());
        } else if (image.getFormat() == 35) {
            return rawBufferToBitmap(yuv420ToNv21((Image.Plane[]) Preconditions.checkNotNull(image.getPlanes()), image.getWidth(), image.getHeight()), image.getWidth(), image.getHeight(), image.getRotation());
        } else if (image.getFormat() == 842094169) {
            return nv21BufferToBitmap((ByteBuffer) Preconditions.checkNotNull(image.getBuffer()), image.getWidth(), image.getHeight(), image.getRotation());
        } else if (image.getFormat() == 17) {
            return rawBufferToBitmap((ByteBuffer) Preconditions.checkNotNull(image.getBuffer()), image.getWidth(), image.getHeight(), image.getRotation());
        } else {
            throw new MlKitException("Unsupported image format", 13);
        }
    }

    public Bitmap rawBufferToBitmap(ByteBuffer buffer, int width, int height, int rotation) throws MlKitException {
        byte[] jpegBytes = nv21ToJpeg(toByteArray(buffer), width, height);
        Bitmap jpegBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        return rotateBitmap(jpegBitmap, rotation, jpegBitmap.getWidth(), jpegBitmap.getHeight());
    }

    /**
     * direct=true makes nv21ToYuv420 allocate a heap buffer, which array() needs; a direct buffer
     * has no accessible array.
     */
    public static Bitmap nv21BufferToBitmap(ByteBuffer buffer, int width, int height, int rotation) throws MlKitException {
        byte[] jpegBytes = nv21ToJpeg(nv21ToYuv420(buffer, true).array(), width, height);
        Bitmap jpegBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        return rotateBitmap(jpegBitmap, rotation, jpegBitmap.getWidth(), jpegBitmap.getHeight());
    }

    /**
     * Copies the luma part (the first 4/6 of the buffer) unchanged and interleaves the two
     * chroma planes that follow it. A heap buffer is allocated when {@code direct} is true,
     * a direct one otherwise.
     */
    public static ByteBuffer nv21ToYuv420(ByteBuffer bufferNv21, boolean direct) {
        ByteBuffer yuv;
        ((Buffer) bufferNv21).rewind();
        int totalSize = bufferNv21.limit();
        // The data is treated as four luma and two chroma blocks of frameSize bytes. For a 24-byte
        // buffer frameSize is 4: bytes 0-15 are copied as they are, and outputs 16-23 take inputs
        // 16, 20, 17, 21, 18, 22, 19, 23. If the limit is not a multiple of 6, the leftover output
        // bytes stay zero.
        int frameSize = totalSize / 6;
        if (direct) {
            yuv = ByteBuffer.allocate(totalSize);
        } else {
            yuv = ByteBuffer.allocateDirect(totalSize);
        }
        for (int i = 0; i < frameSize * 4; i++) {
            yuv.put(i, bufferNv21.get(i));
        }
        for (int i2 = 0; i2 < frameSize + frameSize; i2++) {
            yuv.put((frameSize * 4) + i2, bufferNv21.get((frameSize * 4) + ((i2 % 2) * frameSize) + (i2 / 2)));
        }
        return yuv;
    }

    public ByteBuffer yuv420ToNv21(Image.Plane[] planes, int width, int height) {
        ByteBuffer vBuffer = planes[2].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        int vOldPosition = vBuffer.position();
        int uOldLimit = uBuffer.limit();
        ((Buffer) vBuffer).position(vOldPosition + 1);
        ((Buffer) uBuffer).limit(uOldLimit - 1);
        // The chroma planes overlap when V is U shifted by one byte, i.e. already interleaved.
        boolean yuvInterleaved = vBuffer.remaining() == ((2 * width * height) / 4) - 2;
        // For 640x480, V must have 153598 bytes left after skipping one, so the V plane is 153599
        // bytes; only then are the shifted V and shortened U compared.
        if (yuvInterleaved) {
            yuvInterleaved = vBuffer.compareTo(uBuffer) == 0;
        }
        ((Buffer) vBuffer).position(vOldPosition);
        ((Buffer) uBuffer).limit(uOldLimit);
        int ySize = width * height;
        // For 640x480 this is 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] nv21 = new byte[((ySize / 4) * 2) + ySize];
        if (yuvInterleaved) {
            planes[0].getBuffer().get(nv21, 0, ySize);
            ByteBuffer uBuffer2 = planes[1].getBuffer();
            // One V byte is written at ySize, then U supplies the other ySize/2 - 1 bytes, which
            // already alternate U and V. For 640x480 that is 1 + 153599 bytes, filling the array
            // exactly.
            planes[2].getBuffer().get(nv21, ySize, 1);
            uBuffer2.get(nv21, ySize + 1, ((ySize * 2) / 4) - 1);
        } else {
            // U fills every second byte from ySize + 1 and V every second byte from ySize, so the
            // chroma ends up ordered V, U, V, U.
            copyPlane(planes[0], width, height, nv21, 0, 1);
            copyPlane(planes[1], width, height, nv21, ySize + 1, 2);
            copyPlane(planes[2], width, height, nv21, ySize, 2);
        }
        return ByteBuffer.wrap(nv21);
    }

    /**
     * Rotation 0 only crops the top-left width x height region. Any other angle rotates it with
     * filtering, and the result takes the rotated size, so 90 degrees turns 640x480 into 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation, int width, int height) {
        if (rotation == 0) {
            return Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * If the backing array starts at offset 0, that array itself is returned; it spans the whole
     * array, ignoring position and limit. Otherwise bytes 0 to limit are copied.
     */
    public byte[] toByteArray(ByteBuffer buffer) {
        if (buffer.hasArray() && buffer.arrayOffset() == 0) {
            return buffer.array();
        }
        ((Buffer) buffer).rewind();
        byte[] imageBytes = new byte[buffer.limit()];
        buffer.get(imageBytes, 0, imageBytes.length);
        return imageBytes;
    }

    /** Copies the pixels of a plane row by row into {@code output}, writing every {@code pixelStride}-th byte. */
    public static final void copyPlane(Image.Plane plane, int width, int height, byte[] output, int offset, int pixelStride) {
        ByteBuffer buffer = plane.getBuffer();
        ((Buffer) buffer).rewind();
        // Rounds limit/rowStride up, because the last row may lack padding; 307200 bytes at stride
        // 640 give 480 rows.
        int rowCount = (buffer.limit() + plane.getRowStride() + -1) / plane.getRowStride();
        if (rowCount != 0) {
            // With 640x480 and 240 chroma rows this gives 640 / (480 / 240) = 320 pixels per row.
            int rowLength = width / (height / rowCount);
            int currentRow = 0;
            int rowOffset = 0;
            while (currentRow < rowCount) {
                int currentRowData = rowOffset;
                for (int i = 0; i < rowLength; i++) {
                    output[offset] = buffer.get(currentRowData);
                    offset += pixelStride;
                    currentRowData += plane.getPixelStride();
                }
                currentRow++;
                rowOffset += plane.getRowStride();
            }
        }
    }
}
