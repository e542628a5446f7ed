package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

/**
 * Holds one image for a view: it loads the bitmap of an ImageLocation (a local path, or a file that
 * FileLoader keeps or loads), shows a placeholder drawable meanwhile, and draws the image into its
 * coordinates, center-cropped and with rounded corners. The delegate hears when an image is set.
 */
public class ImageReceiver implements NotificationCenter.NotificationCenterDelegate {

    public interface ImageReceiverDelegate {
        void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache);

        default void didSetImageBitmap(int type, String key, Drawable drawable) {
        }

        default void onAnimationReady(ImageReceiver imageReceiver) {
        }
    }

    private static final DispatchQueue decodeQueue = new DispatchQueue("imageDecodeQueue");

    private View parentView;
    private int currentAccount = UserConfig.selectedAccount;
    private ImageReceiverDelegate delegate;
    private ImageLocation currentLocation;
    private String currentKey;
    private Drawable placeholder;
    private Bitmap bitmap;
    private boolean attached;
    private boolean visible = true;
    private boolean waitingForFile;
    private ColorFilter colorFilter;

    public float imageX;
    public float imageY;
    public float imageW;
    public float imageH;
    public int roundRadius;
    public float currentAlpha = 1.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    public ImageReceiver() {
        this(null);
    }

    public ImageReceiver(View view) {
        parentView = view;
    }

    public void setParentView(View view) {
        parentView = view;
    }

    public void setCurrentAccount(int account) {
        currentAccount = account;
    }

    public void setDelegate(ImageReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    public void setImage(ImageLocation imageLocation, String imageFilter, Drawable thumb, String ext, Object parentObject, int cacheType) {
        if (waitingForFile) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
            waitingForFile = false;
        }
        this.parentObject = parentObject;
        crossfadeStartTime = crossfadeWithOldImage && bitmap != null ? android.os.SystemClock.elapsedRealtime() : 0;
        currentLocation = imageLocation;
        placeholder = thumb;
        bitmap = null;
        currentKey = imageLocation == null ? null : imageLocation.getKey(parentObject, null, false);
        setLottie(null);
        if (imageLocation == null) {
            invalidate();
            if (delegate != null) {
                delegate.didSetImage(this, thumb != null, true, false);
            }
            return;
        }
        load(imageLocation, currentKey);
        invalidate();
    }

    private File fileFor(ImageLocation location) {
        if (location.path != null) {
            return new File(location.path);
        }
        FileLoader fileLoader = FileLoader.getInstance(currentAccount);
        if (location.photoSize != null) {
            return fileLoader.getPathToAttach(location.photoSize, true);
        } else if (location.document != null) {
            File file = fileLoader.getPathToAttach(location.document, false);
            return file.exists() ? file : fileLoader.getPathToAttach(location.document, true);
        }
        return null;
    }

    private void load(ImageLocation location, String key) {
        File file = fileFor(location);
        if (file != null && file.exists()) {
            decode(file, key);
        } else if (location.document != null && location.photoSize == null) {
            waitingForFile = true;
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.fileLoaded);
            if (!listenOnly) {
                FileLoader.getInstance(currentAccount).loadFile(location.document, null, 1, 1);
            }
        }
    }

    private void decode(File file, String key) {
        int targetW = (int) Math.max(imageW, AndroidUtilities.getPhotoSize());
        decodeQueue.postRunnable(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetW) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            org.telegram.ui.Components.RLottieDrawable lottie = decoded == null ? lottieOf(file, targetW) : null;
            AndroidUtilities.runOnUIThread(() -> {
                if (key == null || !key.equals(currentKey)) {
                    if (lottie != null) {
                        lottie.recycle(true);
                    }
                    return;
                }
                setLottie(lottie);
                bitmap = decoded;
                invalidate();
                if (delegate != null) {
                    delegate.didSetImage(this, decoded != null, false, false);
                    if (decoded != null) {
                        delegate.didSetImageBitmap(0, key, new BitmapDrawable(null, decoded));
                    }
                }
            });
        });
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.fileLoaded && waitingForFile && currentLocation != null && currentLocation.document != null) {
            String name = (String) args[0];
            if (name.equals(FileLoader.getAttachFileName(currentLocation.document))) {
                waitingForFile = false;
                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
                decode((File) args[1], currentKey);
            }
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        currentLocation = null;
        currentKey = null;
        setLottie(null);
        this.bitmap = bitmap;
        invalidate();
        if (delegate != null) {
            delegate.didSetImage(this, bitmap != null, false, true);
        }
    }

    public void setImageBitmap(Drawable drawable) {
        currentLocation = null;
        currentKey = null;
        setLottie(null);
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        placeholder = bitmap == null ? drawable : null;
        invalidate();
        if (delegate != null) {
            delegate.didSetImage(this, drawable != null, false, true);
        }
    }

    public boolean hasBitmapImage() {
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImageKey() {
        return currentKey;
    }

    public void clearImage() {
        if (waitingForFile) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
            waitingForFile = false;
        }
        currentLocation = null;
        currentKey = null;
        bitmap = null;
        placeholder = null;
        setLottie(null);
        invalidate();
    }

    public void setImageCoords(float x, float y, float width, float height) {
        imageX = x;
        imageY = y;
        imageW = width;
        imageH = height;
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    public void setAlpha(float alpha) {
        currentAlpha = alpha;
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        paint.setColorFilter(filter);
    }

    public void setVisible(boolean value, boolean invalidate) {
        visible = value;
        if (invalidate) {
            invalidate();
        }
    }

    public boolean onAttachedToWindow() {
        attached = true;
        if (currentLocation != null && bitmap == null && !waitingForFile) {
            load(currentLocation, currentKey);
        }
        return true;
    }

    public void onDetachedFromWindow() {
        attached = false;
        if (waitingForFile) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
            waitingForFile = false;
        }
    }

    /** Draws the image (or the placeholder) center-cropped into the image coordinates. */
    public boolean draw(Canvas canvas) {
        if (!visible || imageW <= 0 || imageH <= 0) {
            return false;
        }
        if (lottieDrawable != null) {
            lottieDrawable.setBounds((int) imageX, (int) imageY, (int) (imageX + imageW), (int) (imageY + imageH));
            lottieDrawable.setAlpha((int) (255 * currentAlpha));
            lottieDrawable.draw(canvas);
            return true;
        } else if (bitmap != null) {
            float scale = Math.max(imageW / bitmap.getWidth(), imageH / bitmap.getHeight());
            float dx = imageX + (imageW - bitmap.getWidth() * scale) / 2;
            float dy = imageY + (imageH - bitmap.getHeight() * scale) / 2;
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setAlpha((int) (255 * currentAlpha));
            rect.set(imageX, imageY, imageX + imageW, imageY + imageH);
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            return true;
        } else if (placeholder != null) {
            placeholder.setBounds((int) imageX, (int) imageY, (int) (imageX + imageW), (int) (imageY + imageH));
            placeholder.setAlpha((int) (255 * currentAlpha));
            if (colorFilter != null) {
                placeholder.setColorFilter(colorFilter);
            }
            placeholder.draw(canvas);
            return true;
        }
        return false;
    }

    public void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    private boolean needsQualityThumb;
    private boolean shouldGenerateQualityThumb;
    private int autoRepeatCount = -1;

    /** Asks for a sharper preview while the full image loads (callers set it when no larger size follows). */
    public void setNeedsQualityThumb(boolean value) {
        needsQualityThumb = value;
    }

    /** Allows making that sharper preview from the file itself when the server has none. */
    public void setShouldGenerateQualityThumb(boolean value) {
        shouldGenerateQualityThumb = value;
    }

    /** How many times an animated image plays before it stops (-1: endless). */
    public void setAutoRepeatCount(int count) {
        autoRepeatCount = count;
    }

    /** Plays the image again from the start; a still image is drawn again. */
    public void startAnimation() {
        if (lottieDrawable != null && allowStartLottieAnimation) {
            lottieDrawable.start();
        }
        invalidate();
    }
    private boolean allowLoadingOnAttachedOnly;

    /** When set, a picture given through setForUserOrChat starts loading only once the view is attached. */
    public void setAllowLoadingOnAttachedOnly(boolean value) {
        allowLoadingOnAttachedOnly = value;
    }

    /** Shows the small profile photo of a user or chat, with the drawable (its letters) until the photo is there. */
    public void setForUserOrChat(org.telegram.tgnet.TLObject object, Drawable avatarDrawable) {
        setForUserOrChat(object, avatarDrawable, null, false, 0, false);
    }

    /** The same, for a user or chat object; the animation, vector type and thumbnail flags do not change the still photo. */
    public void setForUserOrChat(org.telegram.tgnet.TLObject object, Drawable avatarDrawable, Object parentObject, boolean animationEnabled, int vectorType, boolean forceThumb) {
        ImageLocation location = null;
        if (object instanceof org.telegram.tgnet.TLRPC.User) {
            location = ImageLocation.getForUser((org.telegram.tgnet.TLRPC.User) object, ImageLocation.TYPE_SMALL);
        } else if (object instanceof org.telegram.tgnet.TLRPC.Chat) {
            location = ImageLocation.getForChat((org.telegram.tgnet.TLRPC.Chat) object, ImageLocation.TYPE_SMALL);
        }
        if (allowLoadingOnAttachedOnly && !attached && location != null) {
            // onAttachedToWindow loads it.
            if (waitingForFile) {
                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
                waitingForFile = false;
            }
            currentLocation = location;
            placeholder = avatarDrawable;
            bitmap = null;
            currentKey = location.getKey(parentObject == null ? object : parentObject, null, false);
            invalidate();
            return;
        }
        setImage(location, "50_50", avatarDrawable, null, parentObject == null ? object : parentObject, 0);
    }

    private boolean listenOnly;

    /** When set, a document that is not on disk yet is only waited for (shown once someone else loads it), never loaded by this receiver. */
    public void setListenOnly(boolean value) {
        listenOnly = value;
    }

    /**
     * A picture with a media file (video, GIF) behind it. This receiver draws still pictures, so it
     * shows the first still location it is given (the full picture, else the thumbnail) with the
     * drawable as placeholder; the media itself is played by the video views.
     */
    public void setImage(ImageLocation mediaLocation, String mediaFilter, ImageLocation imageLocation, String imageFilter,
                         ImageLocation thumbLocation, String thumbFilter, Drawable thumb, long size, String ext,
                         Object parentObject, int cacheType) {
        setImage(imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, size, ext, parentObject, cacheType);
    }

    /** A picture with a smaller thumbnail location: the picture when there is one, else the thumbnail. */
    public void setImage(ImageLocation imageLocation, String imageFilter, ImageLocation thumbLocation, String thumbFilter,
                         Drawable thumb, long size, String ext, Object parentObject, int cacheType) {
        ImageLocation shown = imageLocation != null ? imageLocation : thumbLocation;
        setImage(shown, shown == imageLocation ? imageFilter : thumbFilter, thumb, ext, parentObject, cacheType);
    }

    private Object parentObject;

    /** The object the current image belongs to (a message, user or chat), as given to setImage. */
    public Object getParentObject() {
        return parentObject;
    }

    public float getImageWidth() {
        return imageW;
    }

    public float getImageHeight() {
        return imageH;
    }

    public boolean getVisible() {
        return visible;
    }

    private boolean forcePreview;

    /** Keeps the receiver on the blurred preview even once the full media is there (self-destructing media). */
    public void setForcePreview(boolean value) {
        forcePreview = value;
        invalidate();
    }

    public boolean isForcePreview() {
        return forcePreview;
    }

    private boolean allowStartAnimation = true;
    private boolean allowDecodeSingleFrame;

    /** Whether an animated image may start playing by itself once loaded. */
    public void setAllowStartAnimation(boolean value) {
        allowStartAnimation = value;
    }

    /** Whether one still frame of an animated image may be decoded to show while it does not play. */
    public void setAllowDecodeSingleFrame(boolean value) {
        allowDecodeSingleFrame = value;
    }

    private long mediaStartTime = -1;
    private long mediaEndTime = -1;

    /** The part of a video image that plays, in milliseconds (-1: from the start / to the end). */
    public void setMediaStartEndTime(long startTime, long endTime) {
        mediaStartTime = startTime;
        mediaEndTime = endTime;
    }

    private boolean crossfadeWithOldImage;
    private int crossfadeDuration = 150;
    private float crossfadeByScale;
    private long crossfadeStartTime;

    /** When set, a new image replaces a shown one by fading in over it instead of starting from the placeholder. */
    public void setCrossfadeWithOldImage(boolean value) {
        crossfadeWithOldImage = value;
    }

    public void setCrossfadeDuration(int duration) {
        crossfadeDuration = duration;
    }

    /** How much the incoming image grows while it fades in (0.05: from 95 %). */
    public void setCrossfadeByScale(float scale) {
        crossfadeByScale = scale;
    }

    /** Whether a new image is still fading in over the one it replaced. */
    public boolean isCrossfadingWithOldImage() {
        return crossfadeStartTime != 0 && android.os.SystemClock.elapsedRealtime() - crossfadeStartTime < crossfadeDuration;
    }

    /** Whether the image itself (not only a thumbnail or placeholder) is loaded. */
    public boolean hasNotThumb() {
        return bitmap != null;
    }

    /** An image named by url (a web file that ImageLoader knows under that url, else a local path). */
    public void setImage(String imagePath, String imageFilter, Drawable thumb, String ext, long size) {
        WebFile webFile = imagePath == null ? null : ImageLoader.getInstance().testWebFiles.get(imagePath);
        ImageLocation location = webFile != null ? ImageLocation.getForWebFile(webFile) : ImageLocation.getForPath(imagePath);
        setImage(location, imageFilter, thumb, ext, null, 0);
    }

    /** A picture with a thumbnail location and a placeholder drawable. */
    public void setImage(ImageLocation imageLocation, String imageFilter, ImageLocation thumbLocation, String thumbFilter, Drawable thumb, Object parentObject, int cacheType) {
        setImage(imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, 0, null, parentObject, cacheType);
    }

    /** How many times an animated image plays (1: once, 2: endless, 3: once and keeps the last frame). */
    public void setAutoRepeat(int value) {
        autoRepeat = value;
    }

    private int autoRepeat = 1;

    /** How many times an animated file plays before it stops (0: no limit). */
    public int animatedFileDrawableRepeatMaxCount;

    /** A picture with a placeholder drawable and the file's size. */
    public void setImage(ImageLocation imageLocation, String imageFilter, Drawable thumb, long size, String ext, Object parentObject, int cacheType) {
        setImage(imageLocation, imageFilter, thumb, ext, parentObject, cacheType);
    }

    /** The loaded picture for another view to draw for a moment (the photo viewer's opening animation); null while none is loaded. */
    public Bitmap getBitmapSafe() {
        return bitmap;
    }

    /**
     * Stops an animated image on the frame it shows. This receiver draws animated files as their
     * still frame; an animated sticker is paused on its current frame.
     */
    public void stopAnimation() {
        if (lottieDrawable != null) {
            lottieDrawable.pauseAnimation();
        }
        invalidate();
    }

    /** The view this receiver draws into (invalidated when an image arrives), or null. */
    public View getParentView() {
        return parentView;
    }

    private org.telegram.ui.Components.RLottieDrawable lottieDrawable;
    private boolean allowStartLottieAnimation = true;

    /** An animated sticker file (Lottie JSON, gzip-packed or not), or null when the file is none. */
    private static org.telegram.ui.Components.RLottieDrawable lottieOf(File file, int size) {
        try (java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(file))) {
            int b1 = in.read(), b2 = in.read();
            if (!(b1 == 0x1f && b2 == 0x8b) && b1 != '{') return null;
        } catch (java.io.IOException e) {
            return null;
        }
        org.telegram.ui.Components.RLottieDrawable lottie = new org.telegram.ui.Components.RLottieDrawable(file, size, size);
        return lottie.canLoadFrames() ? lottie : null;
    }

    private void setLottie(org.telegram.ui.Components.RLottieDrawable lottie) {
        if (lottieDrawable != null) {
            lottieDrawable.recycle(true);
        }
        lottieDrawable = lottie;
        if (lottie != null) {
            lottie.setCallback(new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    invalidate();
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                }
            });
            lottie.setAutoRepeat(1);
            if (allowStartLottieAnimation && allowStartAnimation) {
                lottie.start();
            }
        }
    }

    /** Whether an animated sticker plays; turning it off stops it on its current frame. */
    public void setAllowStartLottieAnimation(boolean value) {
        allowStartLottieAnimation = value;
        if (lottieDrawable == null) return;
        if (value && !lottieDrawable.isRunning()) {
            lottieDrawable.start();
        } else if (!value && lottieDrawable.isRunning()) {
            lottieDrawable.pauseAnimation();
        }
    }

    /** The animated sticker shown, or null for a still image. */
    public org.telegram.ui.Components.RLottieDrawable getLottieAnimation() {
        return lottieDrawable;
    }

    public boolean isLottieRunning() {
        return lottieDrawable != null && lottieDrawable.isRunning();
    }
}
