/*
 * A glass colour provider that also gives the widths of the top and bottom strokes.
 */
package org.telegram.ui.Components.blur3.drawable.color;

public interface BlurredBackgroundProvider extends BlurredBackgroundColorProvider {
    float getStrokeWidthTop();

    float getStrokeWidthBottom();
}
