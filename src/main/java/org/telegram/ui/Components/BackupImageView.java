package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.telegram.tgnet.TLObject;

/**
 * A view that draws one image (a drawable, a bitmap or a resource) scaled to fill its bounds and
 * clipped to a rounded rectangle; a round radius of half the size gives a circle. An explicit size
 * draws the image at that size, centred.
 */
public class BackupImageView extends View {

    private Drawable drawable;
    private int roundRadius;
    private int width = -1, height = -1;
    private ColorFilter colorFilter;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public BackupImageView(Context context) {
        super(context);
    }

    public void setImageDrawable(Drawable drawable) {
        if (this.drawable == drawable) {
            return;
        }
        if (this.drawable != null) {
            this.drawable.setCallback(null);
        }
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (colorFilter != null) {
                drawable.setColorFilter(colorFilter);
            }
        }
        invalidate();
    }

    /**
     * Shows the avatar of a user or chat. Photos are not loaded yet, so this is the placeholder
     * drawable, filled in from the object.
     */
    public void setForUserOrChat(TLObject object, AvatarDrawable avatarDrawable) {
        if (avatarDrawable != null) {
            avatarDrawable.setInfo(object);
        }
        setImageDrawable(avatarDrawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    public void setImageResource(int resId) {
        setImageDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId).mutate() : null);
    }

    public void clearImage() {
        setImageDrawable(null);
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
        cornerRadii = null;
        invalidate();
    }

    /** Draws the image at this size in pixels, centred, instead of filling the view. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        invalidate();
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        if (drawable != null) {
            drawable.setColorFilter(filter);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        float w = width > 0 ? width : getWidth();
        float h = height > 0 ? height : getHeight();
        float x = (getWidth() - w) / 2f, y = (getHeight() - h) / 2f;
        rect.set(x, y, x + w, y + h);
        drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        if (roundRadius > 0 || cornerRadii != null) {
            canvas.save();
            clipPath.rewind();
            if (cornerRadii != null) {
                clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            } else {
                clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            }
            canvas.clipPath(clipPath);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            drawable.draw(canvas);
        }
    }

    private org.telegram.messenger.ImageReceiver imageReceiver;

    /** Loads the image at location (its file, once there) and shows it; size is the expected file size. */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, String ext, long size, Object parentObject) {
        if (imageReceiver == null) {
            imageReceiver = new org.telegram.messenger.ImageReceiver(this);
            imageReceiver.setDelegate(new BackupImageViewDelegate(this));
        }
        imageReceiver.setImage(location, filter, null, ext, parentObject, 0);
    }

    private Runnable drawCallback;

    /** For layouts: the same view, built from XML attributes. */
    public BackupImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /** The receiver that loads this view's image (made on first use, as setImage makes it). */
    public org.telegram.messenger.ImageReceiver getImageReceiver() {
        if (imageReceiver == null) {
            imageReceiver = new org.telegram.messenger.ImageReceiver(this);
            imageReceiver.setDelegate(new BackupImageViewDelegate(this));
        }
        return imageReceiver;
    }

    /** Runs after every draw of this view (callers keep overlays in step with the image's fade). */
    public void setDrawCallback(Runnable callback) {
        drawCallback = callback;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        if (drawCallback != null) {
            drawCallback.run();
        }
    }

    /** Shows the image at location, or the smaller one at thumbLocation when location is null. */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, org.telegram.messenger.ImageLocation thumbLocation, String thumbFilter, Object parentObject) {
        setImage(location, filter, thumbLocation, thumbFilter, null, 0, 0, parentObject);
    }

    /** As the five-argument form; size is the expected file size of the image at location. */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, org.telegram.messenger.ImageLocation thumbLocation, String thumbFilter, int size, Object parentObject) {
        setImage(location, filter, thumbLocation, thumbFilter, null, size, 0, parentObject);
    }

    /** As the five-argument form, with the file's extension and size; cacheType is kept by callers' convention. */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, org.telegram.messenger.ImageLocation thumbLocation, String thumbFilter, String ext, long size, int cacheType, Object parentObject) {
        org.telegram.messenger.ImageLocation shown = location != null ? location : thumbLocation;
        String shownFilter = location != null ? filter : thumbFilter;
        if (shown == null) {
            getImageReceiver().clearImage();
            return;
        }
        setImage(shown, shownFilter, ext, location != null ? size : 0, parentObject);
    }

    /** As above, first showing thumb (an in-memory preview) until the image loads. */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, org.telegram.messenger.ImageLocation thumbLocation, String thumbFilter, Drawable thumb, Bitmap thumbBitmap, String ext, int cacheType, Object parentObject) {
        if (thumb != null) {
            setImageDrawable(thumb);
        } else if (thumbBitmap != null) {
            setImageBitmap(thumbBitmap);
        }
        setImage(location, filter, thumbLocation, thumbFilter, ext, 0, cacheType, parentObject);
    }

    /** Shows the drawable with its corners rounded by radius pixels (the playlist row's cover). */
    public void setImageDrawableWithRoundRadius(Drawable drawable, int radius) {
        setRoundRadius(radius);
        setImageDrawable(drawable);
    }

    /** Shows thumb until the image at location (with its filter and ext) loads; parentObject is the TL object it belongs to (e.g. its sticker set). */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, String ext, Drawable thumb, org.telegram.tgnet.TLObject parentObject) {
        setImage(location, filter, null, null, thumb, null, ext, 0, parentObject);
    }

    /** Shows a custom emoji as the image (null clears it). */
    public void setAnimatedEmojiDrawable(AnimatedEmojiDrawable drawable) {
        setImageDrawable(drawable);
    }

    /** The receiver set an image: a loaded (not thumb) one, including one from memory, is shown in the view. */
    public static void handleImageSet(BackupImageView view, org.telegram.messenger.ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        if (set && !thumb && imageReceiver.getBitmap() != null) {
            view.setImageDrawable(new android.graphics.drawable.BitmapDrawable(view.getResources(), imageReceiver.getBitmap()));
        }
    }

    private float[] cornerRadii;

    /** Rounds each corner by its own radius in pixels: top left, top right, bottom right, bottom left. */
    public void setRoundRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        invalidate();
    }

    /** As the form with a thumb bitmap: thumb shows until the image at location (of the given file size) loads. */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, org.telegram.messenger.ImageLocation thumbLocation, String thumbFilter, Drawable thumb, String ext, long size, int cacheType, Object parentObject) {
        if (thumb != null) {
            setImageDrawable(thumb);
        }
        setImage(location, filter, thumbLocation, thumbFilter, ext, size, cacheType, parentObject);
    }

    /** Shows thumb, then the image at location once it loads (a null location leaves the thumb). */
    public void setImage(org.telegram.messenger.ImageLocation location, String filter, Drawable thumb, Object parentObject) {
        setImage(location, filter, null, null, thumb, null, 0, 0, parentObject);
    }
}
