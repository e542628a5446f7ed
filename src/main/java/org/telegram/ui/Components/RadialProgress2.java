package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

/**
 * A round media control drawn into its parent view: a filled circle (or the cover image, when an
 * overlay is set, darkened under the icon), the action icon (play, pause) and, below full
 * progress, an arc for the loaded part.
 */
public class RadialProgress2 {

    private final View parent;
    private final Theme.ResourcesProvider resourcesProvider;
    private final ImageReceiver overlayImageView;
    private final MediaActionDrawable mediaActionDrawable = new MediaActionDrawable();
    private final RectF progressRect = new RectF();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int circleColorKey = Theme.key_chat_inLoader;
    private int circlePressedColorKey = Theme.key_chat_inLoaderSelected;
    private int iconColorKey = Theme.key_chat_inMediaIcon;
    private int iconPressedColorKey = Theme.key_chat_inMediaIconSelected;
    private boolean pressed;
    private boolean hasOverlay;
    private float progress;

    public RadialProgress2(View parentView, Theme.ResourcesProvider resourcesProvider) {
        this.parent = parentView;
        this.resourcesProvider = resourcesProvider;
        overlayImageView = new ImageReceiver(parentView);
        overlayImageView.setRoundRadius(1000);
        shadePaint.setColor(0x66000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        mediaActionDrawable.setCallback(parentView);
    }

    public void setColorKeys(int circleKey, int circlePressedKey, int iconKey, int iconPressedKey) {
        circleColorKey = circleKey;
        circlePressedColorKey = circlePressedKey;
        iconColorKey = iconKey;
        iconPressedColorKey = iconPressedKey;
        parent.invalidate();
    }

    /** The message's own cover (a thumbnail of its document); all null clears the overlay. */
    public void setImageOverlay(TLRPC.PhotoSize image, TLRPC.Document document, Object parentObject) {
        hasOverlay = image != null && document != null;
        if (hasOverlay) {
            overlayImageView.setImage(ImageLocation.getForDocument(image, document), "50_50", null, null, parentObject, 1);
        } else {
            overlayImageView.clearImage();
        }
        parent.invalidate();
    }

    /** A cover loaded from an address; null or empty clears the overlay. */
    public void setImageOverlay(String url) {
        hasOverlay = !TextUtils.isEmpty(url);
        if (hasOverlay) {
            overlayImageView.setImage(ImageLocation.getForPath(url), "50_50", null, null, null, 1);
        } else {
            overlayImageView.clearImage();
        }
        parent.invalidate();
    }

    public void setProgress(float value, boolean animated) {
        progress = Math.max(0f, Math.min(1f, value));
        parent.invalidate();
    }

    public void setIcon(int icon, boolean ifSame, boolean animated) {
        if (mediaActionDrawable.setIcon(icon, animated) || ifSame) {
            parent.invalidate();
        }
    }

    public void setPressed(boolean value) {
        pressed = value;
        parent.invalidate();
    }

    public void setProgressRect(int left, int top, int right, int bottom) {
        progressRect.set(left, top, right, bottom);
        overlayImageView.setImageCoords(left, top, right - left, bottom - top);
        mediaActionDrawable.setBounds(left, top, right, bottom);
    }

    public void onAttachedToWindow() {
        overlayImageView.onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        overlayImageView.onDetachedFromWindow();
    }

    public void draw(Canvas canvas) {
        float cx = progressRect.centerX();
        float cy = progressRect.centerY();
        float radius = Math.min(progressRect.width(), progressRect.height()) / 2f;
        if (hasOverlay && overlayImageView.hasBitmapImage()) {
            overlayImageView.draw(canvas);
            canvas.drawCircle(cx, cy, radius, shadePaint);
        } else {
            circlePaint.setColor(Theme.getColor(pressed ? circlePressedColorKey : circleColorKey, resourcesProvider));
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
        int iconColor = Theme.getColor(pressed ? iconPressedColorKey : iconColorKey, resourcesProvider);
        mediaActionDrawable.setColor(iconColor);
        mediaActionDrawable.draw(canvas);
        if (progress > 0f && progress < 1f) {
            progressPaint.setColor(iconColor);
            progressPaint.setStrokeWidth(Math.max(2f, radius / 10f));
            float inset = progressPaint.getStrokeWidth();
            canvas.drawArc(progressRect.left + inset, progressRect.top + inset, progressRect.right - inset, progressRect.bottom - inset,
                    -90f, 360f * progress, false, progressPaint);
        }
    }
}
