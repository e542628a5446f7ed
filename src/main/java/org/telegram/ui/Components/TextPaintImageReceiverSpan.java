package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;

/**
 * An image (a sticker or custom emoji) standing in a line of text, size x size pixels, drawn by an
 * ImageReceiver into the text's view; TextPaintImageDelegate redraws the view once the image is in.
 */
public class TextPaintImageReceiverSpan extends ReplacementSpan {

    private final ImageReceiver imageReceiver;
    private final int size;

    public TextPaintImageReceiverSpan(View parentView, ImageLocation location, String filter, int size) {
        this.size = size;
        imageReceiver = new ImageReceiver(parentView);
        imageReceiver.setDelegate(new TextPaintImageDelegate());
        imageReceiver.setImage(location, filter, null, null, null, 0);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = fm.top = -size;
            fm.descent = fm.bottom = 0;
        }
        return size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        imageReceiver.setImageCoords(x, bottom - size, size, size);
        imageReceiver.draw(canvas);
    }

    /** An image arrived in a span's receiver: the text's view draws again, now with it. */
    public static void onImageSet(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        if (set && imageReceiver.getParentView() != null) {
            imageReceiver.getParentView().invalidate();
        }
    }
}
