package org.telegram.ui.Components;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Colors the text it covers and underlines it, as a link drawn without being clickable
 * (My Disk's link rows).
 */
public class ColorSpanUnderline extends ForegroundColorSpan {

    public ColorSpanUnderline(int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
    }
}
