package org.telegram.ui.Components;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/** StaticLayout with a line limit: the text is cut at maxLines and the last line ellipsized. */
public class StaticLayoutEx {

    public static StaticLayout createStaticLayout(CharSequence source, TextPaint paint, int outerWidth, Layout.Alignment align,
                                                  float spacingMult, float spacingAdd, boolean includePad,
                                                  TextUtils.TruncateAt ellipsize, int ellipsisWidth, int maxLines) {
        CharSequence text = source == null ? "" : source;
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, outerWidth))
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(Math.max(1, ellipsisWidth))
                .setMaxLines(Math.max(1, maxLines))
                .build();
    }
}
