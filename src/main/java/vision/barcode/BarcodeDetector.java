/*
 * Wraps a native barcode detector, turning an ImageFrame into a SparseArray of barcodes. The
 * Builder collects a context and a zzk options object and constructs the o000o0Oo_2 delegate that
 * the detector keeps. detect sends frame data and metadata to the delegate and keys the results by
 * hash. release runs SyncLock's release before calling OooO0Oo on the delegate.
 */
package vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.SparseArray;

import com.google.android.gms.internal.vision.o000o0Oo_2;
import com.google.android.gms.internal.vision.zzk;
import com.google.android.gms.internal.vision.zzs;
import com.google.android.gms.vision.barcode.Barcode;

import java.nio.ByteBuffer;

import api.client.Preconditions;
import vision.ImageFrame;
import vision.SyncLock;

public final class BarcodeDetector extends SyncLock {
    public final o000o0Oo_2 delegate;

    public BarcodeDetector(o000o0Oo_2 nativeDetector) {
        this.delegate = nativeDetector;
    }

    public final boolean isOperational() {
        return delegate.OooO0OO();
    }

    public final void release() {
        super.syncBarrier();
        delegate.OooO0Oo();
    }

    public final SparseArray<Barcode> detect(ImageFrame imageFrame) {
        if (imageFrame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        Barcode[] barcodes;
        // Metadata built from the frame; the plane path reuses all but its first field.
        zzs zzsFromImage = zzs.o0000O0(imageFrame);
        // Sources are tried in order: bitmap first, then the first image plane, then the grayscale
        // buffer, and only one is passed.
        if (imageFrame.getBitmap() != null) {
            barcodes = this.delegate.OooO0o((Bitmap)Preconditions.checkNotNull(imageFrame.getBitmap()), zzsFromImage);
            if (barcodes == null) {
                throw new IllegalArgumentException("Internal barcode detector error; check logcat output.");
            }
        } else if (imageFrame.getPlanes() != null) {
            ByteBuffer byteBuffer = ((Image.Plane[]) Preconditions.checkNotNull(imageFrame.getPlanes()))[0].getBuffer();
            // The first plane's row stride takes the place of the metadata's first field; the
            // other four are copied unchanged.
            zzs zzsVar = new zzs(((Image.Plane[]) Preconditions.checkNotNull(imageFrame.getPlanes()))[0].getRowStride(), zzsFromImage.o000000O, zzsFromImage.o000000o, zzsFromImage.o00000, zzsFromImage.o00000O0);
            barcodes = this.delegate.OooO0oO((ByteBuffer) Preconditions.checkNotNull(byteBuffer), zzsVar);
        } else {
            barcodes = this.delegate.OooO0oO((ByteBuffer) Preconditions.checkNotNull(imageFrame.getGrayscaleBuffer()), zzsFromImage);
        }
        // Keys are the hash of each barcode's rawValue; SparseArray.append replaces an existing
        // key, so barcodes with equal hashes keep only the last one.
        SparseArray<Barcode> sparseArray = new SparseArray<>(barcodes.length);
        for (Barcode barcode : barcodes) {
            sparseArray.append(barcode.rawValue.hashCode(), barcode);
        }
        return sparseArray;
    }

    /**
     * Builder for configuring and creating a barcode detector.
     */
    public static class Builder {
        public Context context;
        public zzk options;

        /**
         * Creates a new barcode detector builder.
         * @param context The application context for the detector.
         */
        public Builder(Context context) {
            this.context = context;
            // Each builder starts with its own zzk options object.
            options = new zzk();
        }

        /**
         * Sets the barcode formats for the detector to detect.
         * @param format The format to detect.
         * @return The builder instance.
         */
        public Builder setFormats(int format) {
            // Overwrites any previously set format value rather than combining with it.
            options.o000000 = format;
            return this;
        }

        /**
         * Creates a barcode detector from the provided settings.
         *
         * @return The barcode detector that can be used to detect barcodes from an image frame.
         */
        public BarcodeDetector build() {
            // Every build call creates a new native detector that shares this builder's options
            // object.
            o000o0Oo_2 nativeDetector = new o000o0Oo_2(context, options);
            return new BarcodeDetector(nativeDetector);
        }

    }
}
