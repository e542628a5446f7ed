package org.telegram.messenger;

import java.util.HashMap;

/**
 * The image cache's shared state. It keeps the web files that stand for made-up urls (map
 * previews), so an ImageReceiver given such a url loads the web file instead.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    final HashMap<String, WebFile> testWebFiles = new HashMap<>();

    public static ImageLoader getInstance() {
        ImageLoader local = instance;
        if (local == null) {
            synchronized (ImageLoader.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ImageLoader();
                }
            }
        }
        return local;
    }

    /** Registers the web file that an image url stands for; a null url or file is ignored. */
    public void addTestWebFile(String url, WebFile webFile) {
        if (url == null || webFile == null) {
            return;
        }
        testWebFiles.put(url, webFile);
    }

    /**
     * Decodes the image at path (or uri when path is null) no larger than about maxWidth x maxHeight:
     * it is subsampled by powers of two and then scaled down to fit; useMaxScale fits the larger
     * of the two ratios (the picture covers the box) instead of the smaller. Null when unreadable.
     */
    public static android.graphics.Bitmap loadBitmap(String path, android.net.Uri uri, float maxWidth, float maxHeight, boolean useMaxScale) {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            if (path == null && uri != null) {
                try (java.io.InputStream in = ApplicationLoader.applicationContext.getContentResolver().openInputStream(uri)) {
                    android.graphics.BitmapFactory.decodeStream(in, null, bounds);
                }
            } else if (path != null) {
                android.graphics.BitmapFactory.decodeFile(path, bounds);
            } else {
                return null;
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            float scaleW = bounds.outWidth / maxWidth, scaleH = bounds.outHeight / maxHeight;
            float scale = useMaxScale ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
            if (scale < 1) scale = 1;
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            int sample = 1;
            while (sample * 2 <= scale) sample *= 2;
            options.inSampleSize = sample;
            android.graphics.Bitmap bitmap;
            if (path == null) {
                try (java.io.InputStream in = ApplicationLoader.applicationContext.getContentResolver().openInputStream(uri)) {
                    bitmap = android.graphics.BitmapFactory.decodeStream(in, null, options);
                }
            } else {
                bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
            }
            if (bitmap == null) return null;
            float rest = scale / sample;
            if (rest > 1.01f) {
                int w = Math.max(1, (int) (bitmap.getWidth() / rest)), h = Math.max(1, (int) (bitmap.getHeight() / rest));
                android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(bitmap, w, h, true);
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }
            return bitmap;
        } catch (Throwable e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * Writes the small thumbnails that messages carry inline (a photo's or document's sizes with
     * bytes, not the stripped preview) into the cache folder under their file names, so the
     * previews show without a download. A file already there is kept.
     */
    public static void saveMessagesThumbs(java.util.List<org.telegram.tgnet.TLRPC.Message> messages) {
        if (messages == null) {
            return;
        }
        for (org.telegram.tgnet.TLRPC.Message message : messages) {
            org.telegram.tgnet.TLRPC.MessageMedia media = MessageObject.getMedia(message);
            if (media == null) {
                continue;
            }
            java.util.List<org.telegram.tgnet.TLRPC.PhotoSize> sizes = media.photo != null ? media.photo.sizes
                    : media.document != null ? media.document.thumbs : null;
            if (sizes == null) {
                continue;
            }
            for (org.telegram.tgnet.TLRPC.PhotoSize size : sizes) {
                if (size == null || size instanceof org.telegram.tgnet.TLRPC.TL_photoStrippedSize || size.bytes == null
                        || size.bytes.length == 0 || size.location == null) {
                    continue;
                }
                java.io.File file = FileLoader.getInstance(UserConfig.selectedAccount).getPathToAttach(size, true);
                if (file.exists()) {
                    continue;
                }
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                    out.write(size.bytes);
                } catch (java.io.IOException e) {
                    FileLog.e(e);
                }
            }
        }
    }
}
