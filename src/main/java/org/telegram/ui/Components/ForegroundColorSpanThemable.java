package org.telegram.ui.Components;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import org.telegram.ui.ActionBar.Theme;

/** A text colour span that takes its colour from the theme each time the text is drawn. */
public class ForegroundColorSpanThemable extends ForegroundColorSpan {

    private final int colorKey;
    private final Theme.ResourcesProvider resourcesProvider;

    public ForegroundColorSpanThemable(int colorKey, Theme.ResourcesProvider resourcesProvider) {
        super(Theme.getColor(colorKey, resourcesProvider));
        this.colorKey = colorKey;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public int getForegroundColor() {
        return Theme.getColor(colorKey, resourcesProvider);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(getForegroundColor());
    }
}
