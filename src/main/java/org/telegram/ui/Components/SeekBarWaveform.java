package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;

/**
 * A voice note's waveform used as a seek bar: the note's packed 5-bit samples drawn as bars, the
 * played part in the outer color. Drags are reported to the delegate as a 0..1 progress.
 */
public class SeekBarWaveform {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBar.SeekBarDelegate delegate;
    private View parentView;
    private MessageObject messageObject;
    private byte[] waveformBytes;
    private int width;
    private int height;
    private float progress;
    private float alpha = 1f;
    private int innerColor;
    private int outerColor;
    private int selectedColor;
    private boolean dragging;

    public SeekBarWaveform(Context context) {
    }

    public void setDelegate(SeekBar.SeekBarDelegate seekBarDelegate) {
        delegate = seekBarDelegate;
    }

    public void setParentView(View view) {
        parentView = view;
    }

    public void setMessageObject(MessageObject object) {
        messageObject = object;
    }

    public void setWaveform(byte[] waveform) {
        waveformBytes = waveform;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setProgress(float value, boolean animated) {
        progress = Math.max(0f, Math.min(1f, value));
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setColors(int inner, int outer, int selected) {
        innerColor = inner;
        outerColor = outer;
        selectedColor = selected;
    }

    public void setAlpha(float a) {
        alpha = a;
    }

    /** Starts, moves or ends a drag at x (px inside the bar); returns whether the bar took the touch. */
    public boolean onTouch(int action, float x, float y) {
        if (delegate == null || !delegate.isSeekBarDragAllowed()) {
            return false;
        }
        float p = width > 0 ? Math.max(0f, Math.min(1f, x / width)) : 0f;
        if (delegate.reverseWaveform()) {
            p = 1f - p;
        }
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            if (y < 0 || y > height) {
                return false;
            }
            dragging = true;
            progress = p;
            delegate.onSeekBarPressed();
        } else if (action == android.view.MotionEvent.ACTION_MOVE && dragging) {
            progress = p;
            delegate.onSeekBarContinuousDrag(p);
        } else if ((action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            if (action == android.view.MotionEvent.ACTION_UP) {
                delegate.onSeekBarDrag(progress);
            }
            delegate.onSeekBarReleased();
        } else {
            return false;
        }
        if (parentView != null) {
            parentView.invalidate();
        }
        return true;
    }

    /** The sample (0..31) at index i of the packed 5-bit waveform. */
    static int sampleAt(byte[] data, int i) {
        int bit = i * 5;
        int byteIndex = bit / 8;
        int shift = bit % 8;
        int value = (data[byteIndex] & 0xff) >> shift;
        if (shift > 3 && byteIndex + 1 < data.length) {
            value |= (data[byteIndex + 1] & 0xff) << (8 - shift);
        }
        return value & 31;
    }

    public void draw(Canvas canvas, View view) {
        if (waveformBytes == null || width == 0) {
            return;
        }
        int samples = waveformBytes.length * 8 / 5;
        int barWidth = AndroidUtilities.dp(2);
        int step = AndroidUtilities.dp(3);
        int bars = Math.max(1, width / step);
        int played = (int) (bars * progress);
        int a = (int) (255 * alpha);
        for (int b = 0; b < bars && samples > 0; b++) {
            int v = sampleAt(waveformBytes, Math.min(samples - 1, b * samples / bars));
            float h = Math.max(AndroidUtilities.dp(2), height * v / 31f);
            paint.setColor(b < played ? (dragging ? selectedColor : outerColor) : innerColor);
            paint.setAlpha(a * android.graphics.Color.alpha(paint.getColor()) / 255);
            float x = b * step;
            canvas.drawRect(x, height - h, x + barWidth, height, paint);
        }
    }

    public void setProgress(float value) {
        setProgress(value, false);
    }
}
