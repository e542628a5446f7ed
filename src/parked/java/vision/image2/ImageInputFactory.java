/*
 * Wraps an image's underlying source in an ObjectWrapper and estimates its byte size. It uses the
 * same format codes as ImageConvertUtils: -1 means a bitmap, 35 a media image, and 842094169 or 17
 * a raw buffer. Both methods branch on getFormat.
 */
package vision.image2;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.mlkit.common.MlKitException;

import java.nio.ByteBuffer;

import app.lifecycle.ObjectWrapper;
import app.lifecycle.ServiceLocator;

import api.client.Preconditions;
import api.client.TagLogger;
import vision.image.BitmapImage;

public class ImageInputFactory {
    public static ImageInputFactory getInstance() {
        return INSTANCE;
    }

    public static final TagLogger LOGGER = new TagLogger("MLKitImageUtils", "");
    public static final ImageInputFactory INSTANCE = new ImageInputFactory();

    public ObjectWrapper createInput(BitmapImage image) throws MlKitException {
        if (image.getFormat() == -1) {
            return ServiceLocator.wrap((Bitmap) Preconditions.checkNotNull(image.getBitmap()));
        } else if (image.getFormat() == 35) {
            return ServiceLocator.wrap(image.getMediaImage());
        } else {
            if (image.getFormat() == 842094169 || image.getFormat() == 17) {
                return ServiceLocator.wrap((ByteBuffer) Preconditions.checkNotNull(image.getBuffer()));
            }
            // Unknown formats fail here with code 3; getImageSize returns 0 for them instead.
            throw new MlKitException("Unsupported image format: " + image.getFormat(), 3);
        }
    }

    public int getFormat(BitmapImage image) {
        return image.getFormat();
    }

    public int getImageSize(BitmapImage image) {
        if (image.getFormat() == -1) {
            return ((Bitmap) Preconditions.checkNotNull(image.getBitmap())).getAllocationByteCount();
        } else if (image.getFormat() == 35) {
            // Estimates the frame as the luma size times 3/2, so a 307200-byte luma plane gives
            // 460800.
            return ((Image.Plane[]) Preconditions.checkNotNull(image.getPlanes()))[0].getBuffer().limit() * 3 / 2;
        } else if (image.getFormat() == 842094169 || image.getFormat() == 17) {
            return ((ByteBuffer) Preconditions.checkNotNull(image.getBuffer())).limit();
        } else {
            return 0;
        }
    }
}
