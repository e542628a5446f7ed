/*
 * Holds one camera-style frame as either a Bitmap or a raw ByteBuffer, plus FrameMetadata for
 * size, rotation, format, sequence and timestamp. FrameBuilder fills a single frame through the
 * static store helpers and metadata setters, and build rejects a frame that holds neither kind of
 * image. Readers call getGrayscaleBuffer, which passes the raw buffer through when there is no
 * bitmap and otherwise converts the bitmap to one luminance byte per pixel. Only setImageData sets
 * the format, so bitmap-backed frames keep the initial format of -1.
 */
package vision;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import java.nio.ByteBuffer;

public class ImageFrame {
	public static abstract class Handle {

    }
	public static class FrameMetadata {
		public int width;
		public int height;
		public int rotation;
		public int format;
		public int sequence;
		public long timestamp;

		public FrameMetadata() {
			super();
			// -1 stands for no format chosen, and it stays that way unless setImageData accepts a
			// format code.
			this.format = -1;
		}
		
		public static int setFormat(final FrameMetadata metadata, final int format) {
			return metadata.format = format;
		}
		
		public static int setWidth(final FrameMetadata metadata, final int width) {
			return metadata.width = width;
		}
		
		public static int setHeight(final FrameMetadata metadata, final int height) {
			return metadata.height = height;
		}
		
		public static int setRotation(final FrameMetadata metadata, final int rotation) {
			return metadata.rotation = rotation;
		}
		
		public int getHeight() {
			return this.height;
		}
		
		public int getRotation() {
			return this.rotation;
		}
		
		public int getSequence() {
			return this.sequence;
		}
		
		public long getTimestamp() {
			return this.timestamp;
		}
		
		public int getWidth() {
			return this.width;
		}
	}
	
	public static class FrameBuilder {
        /**
         * Created up front, and build returns this same instance, so setter calls made after build
         * still change a frame that has already been handed out.
         */
        public final ImageFrame frame;
        
        public FrameBuilder() {
            this.frame = new ImageFrame();
        }
        
        public ImageFrame build() {
            // At least one source is required; if both are set, getGrayscaleBuffer uses the
            // bitmap.
            if (ImageFrame.dataOf(frame) == null && ImageFrame.bitmapOf(frame) == null) {
                ImageFrame.getHandle(frame);
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return frame;
        }
        
        public FrameBuilder setBitmap(final Bitmap bitmap) {
            // A null bitmap fails here with NullPointerException, before the frame is touched.
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            ImageFrame.storeBitmap(frame, bitmap);
            final FrameMetadata metadata = frame.getMetadata();
            FrameMetadata.setWidth(metadata, width);
            FrameMetadata.setHeight(metadata, height);
            return this;
        }
        
        public FrameBuilder setImageData(final ByteBuffer byteBuffer, final int width, final int height, final int format) {
            if (byteBuffer == null) {
                throw new IllegalArgumentException("Null image data supplied.");
            }
            // Requires at least one byte per pixel, checked against capacity, not limit: 640x480
            // needs a capacity of at least 307200. This check runs before the format check, so a
            // buffer that is too small is reported as a size error even when the format is also
            // unsupported.
            if (byteBuffer.capacity() < width * height) {
                throw new IllegalArgumentException("Invalid image data size.");
            }
            // Only these three format codes are accepted; any other code throws below and leaves
            // the frame unchanged.
            if (format == 16 || format == 17 || format == 842094169) {
                ImageFrame.storeData(this.frame, byteBuffer);
                final FrameMetadata metadata = this.frame.getMetadata();
                FrameMetadata.setWidth(metadata, width);
                FrameMetadata.setHeight(metadata, height);
                FrameMetadata.setFormat(metadata, format);
                return this;
            }
            final StringBuilder sb = new StringBuilder(37);
            sb.append("Unsupported image format: ");
            sb.append(format);
            throw new IllegalArgumentException(sb.toString());
        }
        
        public FrameBuilder setRotation(final int rotation) {
            FrameMetadata.setRotation(this.frame.getMetadata(), rotation);
            return this;
        }
    }
	
	public ByteBuffer imageData;
	public final FrameMetadata metadata;
	public Bitmap bitmap;
	
	public ImageFrame() {
		this.metadata = new FrameMetadata();
		this.imageData = null;
		this.bitmap = null;
	}

	public static ByteBuffer storeData(final ImageFrame imageFrame, final ByteBuffer data) {
		return imageFrame.imageData = data;
	}
	
	public static ByteBuffer dataOf(final ImageFrame imageFrame) {
		return imageFrame.imageData;
	}
    
    public static Handle getHandle(final ImageFrame imageFrame) {
        return null;
    }
	
	public Bitmap getBitmap() {
		return this.bitmap;
	}
	
	public ByteBuffer getGrayscaleBuffer() {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            // Returns the stored buffer object itself, with no conversion and no copy.
            return this.imageData;
        }
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = this.bitmap.getHeight();
        final int count = width * height;
        final int[] pixels = new int[count];
        // Fills pixels in row order with a stride of width, one packed ARGB int per pixel, so
        // index i is row i / width, column i % width.
        this.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        final byte[] gray = new byte[count];
        int i = 0;
        while (i < count) {
            // Weighted luminance of the pixel
            final float r = Color.red(pixels[i]) * 0.299f;
            final float g = Color.green(pixels[i]);
            final float blue = Color.blue(pixels[i]);
            // Example: pure red (255, 0, 0) gives 76.245, truncated to 76. Sums above 127 keep
            // only their low 8 bits when cast to byte, so 200 is stored as -56 and must be read
            // back as unsigned.
            gray[i] = (byte)(g * 0.587f + r + blue * 0.114f);
            ++i;
        }
        // A new array is wrapped on every call, so each call redoes the full width*height
        // conversion.
        return ByteBuffer.wrap(gray);
    }
	
	public FrameMetadata getMetadata() {
		return this.metadata;
	}
	
	public Image.Plane[] getPlanes() {
		return null;
	}
	
	public static Bitmap storeBitmap(final ImageFrame imageFrame, final Bitmap bitmap) {
		// Sets only the bitmap; any imageData set earlier is kept, but the bitmap takes precedence
		// over it.
		return imageFrame.bitmap = bitmap;
	}

	public static Bitmap bitmapOf(final ImageFrame imageFrame) {
		return imageFrame.bitmap;
	}
}
