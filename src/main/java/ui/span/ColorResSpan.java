/*
 * Character span that takes its color from a resource id and a Context rather than from a fixed
 * color value.
 */
package ui.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.core.content.ContextCompat;

/**
 * Text span that colors text with a color resource, resolved on each draw.
 */
public class ColorResSpan extends CharacterStyle implements UpdateAppearance {
    public Context context;
    public int colorResId;

    public ColorResSpan(Context context, int colorResId) {
        this.colorResId = colorResId;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        int color = ContextCompat.getColor(context, colorResId);
        // Writes the paint only when the resolved color differs from its current one.
        if (color != tp.getColor()) {
            tp.setColor(color);
        }
    }
}
