package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A custom emoji, named by its document id, drawn as an emoji status. Until the emoji's sticker is
 * loaded (the app has no sticker renderer) it draws the emoji's placeholder: a rounded badge whose
 * hue comes from the document id, so two different emoji look different.
 */
public class AnimatedEmojiDrawable extends Drawable {

    private final long documentId;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimatedEmojiDrawable(long documentId, int size) {
        this.documentId = documentId;
        this.size = size;
        float hue = (float) (Math.abs(documentId % 360));
        paint.setColor(android.graphics.Color.HSVToColor(new float[]{hue, 0.55f, 0.95f}));
    }

    public long getDocumentId() {
        return documentId;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Shows one drawable at a time (a custom emoji, another drawable such as the premium star, or
     * nothing) at a fixed size, redrawing its parent view when the content changes. A colour given
     * with setColor tints content that is not a custom emoji.
     */
    public static class SwapAnimatedEmojiDrawable extends Drawable {

        private final View parentView;
        private final int size;
        private Drawable drawable;
        private Integer color;
        private boolean attached;

        public SwapAnimatedEmojiDrawable(View parentView, int size) {
            this.parentView = parentView;
            this.size = size;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /** Shows the custom emoji with this document id (kept when it is already shown). */
        public void set(long documentId, boolean animated) {
            if (drawable instanceof AnimatedEmojiDrawable && ((AnimatedEmojiDrawable) drawable).getDocumentId() == documentId) {
                return;
            }
            set(new AnimatedEmojiDrawable(documentId, size), animated);
        }

        public void set(Drawable newDrawable, boolean animated) {
            if (drawable == newDrawable) {
                return;
            }
            drawable = newDrawable;
            applyColor();
            if (drawable != null) {
                drawable.setBounds(getBounds());
            }
            invalidateSelf();
            if (parentView != null) {
                parentView.invalidate();
            }
        }

        public void setColor(Integer color) {
            this.color = color;
            applyColor();
            invalidateSelf();
        }

        private void applyColor() {
            if (drawable != null && !(drawable instanceof AnimatedEmojiDrawable)) {
                drawable.setColorFilter(color == null ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }

        /** Restarts the current content's animation, when it has one. */
        public void play() {
            if (drawable instanceof android.graphics.drawable.Animatable) {
                ((android.graphics.drawable.Animatable) drawable).start();
            }
        }

        public void attach() {
            attached = true;
        }

        public void detach() {
            attached = false;
            if (drawable instanceof android.graphics.drawable.Animatable) {
                ((android.graphics.drawable.Animatable) drawable).stop();
            }
        }

        public boolean isAttached() {
            return attached;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            if (drawable != null) {
                drawable.setBounds(bounds);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.setBounds(getBounds());
                drawable.draw(canvas);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** The custom emoji documentId for account, drawn at the size cacheType stands for (see sizeOf). */
    public AnimatedEmojiDrawable(int cacheType, int account, long documentId) {
        this(documentId, sizeOf(cacheType));
    }

    /** As the constructor with cacheType and account; the drawable of one account and emoji. */
    public static AnimatedEmojiDrawable make(int account, int cacheType, long documentId) {
        return new AnimatedEmojiDrawable(cacheType, account, documentId);
    }

    /** The pixel size of a cache type: 3 (topic icons, list rows) is 20dp, others the 24dp of emoji statuses. */
    private static int sizeOf(int cacheType) {
        return org.telegram.messenger.AndroidUtilities.dp(cacheType == 3 ? 20 : 24);
    }

    /** The cache type of emoji shown in an emoji keyboard grid. */
    public static final int CACHE_TYPE_KEYBOARD = 0;

    /** The custom emoji documents met so far, per account, by id. */
    private static final java.util.HashMap<Long, org.telegram.tgnet.TLRPC.Document>[] knownDocuments = new java.util.HashMap[10];

    private org.telegram.tgnet.TLRPC.Document document;
    private org.telegram.messenger.ImageReceiver imageReceiver;
    private final java.util.ArrayList<View> views = new java.util.ArrayList<>();

    private static java.util.HashMap<Long, org.telegram.tgnet.TLRPC.Document> known(int account) {
        if (knownDocuments[account] == null) knownDocuments[account] = new java.util.HashMap<>();
        return knownDocuments[account];
    }

    /** As make with an id, for a known document; the document is remembered for findDocument. */
    public static AnimatedEmojiDrawable make(int account, int cacheType, org.telegram.tgnet.TLRPC.Document document) {
        AnimatedEmojiDrawable drawable = new AnimatedEmojiDrawable(cacheType, account, document.id);
        drawable.document = document;
        known(account).put(document.id, document);
        return drawable;
    }

    /** The document this emoji was made from; null when it was made from an id only. */
    public org.telegram.tgnet.TLRPC.Document getDocument() {
        return document;
    }

    /** A custom emoji document this account has met, by id; null when none. */
    public static org.telegram.tgnet.TLRPC.Document findDocument(int account, long documentId) {
        return known(account).get(documentId);
    }

    public static DocumentFetcher getDocumentFetcher(int account) {
        return new DocumentFetcher(account);
    }

    /** Finds emoji documents by id among those met and the sticker sets the account has loaded. */
    public static class DocumentFetcher {
        private final int account;

        DocumentFetcher(int account) {
            this.account = account;
        }

        /** Hands the document with this id to callback, or null when none is known. */
        public void fetchDocument(long id, org.telegram.messenger.Utilities.Callback<org.telegram.tgnet.TLRPC.Document> callback) {
            org.telegram.tgnet.TLRPC.Document found = findDocument(account, id);
            if (found == null) {
                for (org.telegram.tgnet.TLRPC.TL_messages_stickerSet set : org.telegram.messenger.MediaDataController.getInstance(account).getStickerSets(org.telegram.messenger.MediaDataController.TYPE_EMOJIPACKS)) {
                    for (org.telegram.tgnet.TLRPC.Document d : set.documents) {
                        if (d != null && d.id == id) found = d;
                    }
                }
                if (found != null) known(account).put(id, found);
            }
            callback.run(found);
        }
    }

    /** The receiver of the emoji's sticker image; it holds no bitmap while the placeholder shows. */
    public org.telegram.messenger.ImageReceiver getImageReceiver() {
        if (imageReceiver == null) imageReceiver = new org.telegram.messenger.ImageReceiver();
        return imageReceiver;
    }

    /** Registers a view that shows this emoji: it is redrawn with the emoji. */
    public void addView(View view) {
        if (!views.contains(view)) views.add(view);
    }

    public void removeView(View view) {
        views.remove(view);
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        for (int i = 0; i < views.size(); i++) views.get(i).invalidate();
    }
}
