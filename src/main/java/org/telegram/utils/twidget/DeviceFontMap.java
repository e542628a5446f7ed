/*
 * Answers device font lookups by style from a concurrent map held by reference, and a style with
 * no entry yields null.
 */
package org.telegram.utils.twidget;

import android.graphics.Paint;

import java.util.concurrent.ConcurrentHashMap;

public final class DeviceFontMap implements WidgetText.Fonts {
    public final ConcurrentHashMap<Integer, Paint> fonts;
    public DeviceFontMap(ConcurrentHashMap<Integer, Paint> fonts) {
        this.fonts = fonts;
    }
    @Override
    public final Paint deviceFont(int style) {
        return fonts.get(style);
    }
}
