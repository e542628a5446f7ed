/*
 * A glass source with nothing to show: glass over it draws only its own overlay.
 */
package org.telegram.utils.glass.source;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public final class GlassSourceEmpty implements GlassSource {

    public static final GlassSourceEmpty INSTANCE = new GlassSourceEmpty();

    private GlassSourceEmpty() {}

    @Override
    public void draw(@NonNull Canvas canvas, float l, float t, float r, float b) {}
}
