/*
 * What a glass panel shows through itself: a source draws its content for the panel's rectangle
 * (in the source's coordinates).
 */
package org.telegram.utils.glass.source;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public interface GlassSource {
    void draw(@NonNull Canvas canvas, float l, float t, float r, float b);
}
