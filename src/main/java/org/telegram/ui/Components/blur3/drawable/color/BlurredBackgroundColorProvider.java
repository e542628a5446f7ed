/*
 * The colours a glass (blurred background) drawable paints with: fill, shadow, top and bottom
 * strokes and an outline. A negative shadow offset or radius means "use the drawable's own".
 */
package org.telegram.ui.Components.blur3.drawable.color;

public interface BlurredBackgroundColorProvider {
    int getBackgroundColor();

    int getShadowColor();

    int getStrokeColorTop();

    int getStrokeColorBottom();

    default float getShadowDyOverride() {
        return -1;
    }

    default float getShadowRadiusOverride() {
        return -1;
    }

    default float getOutlineWidth() {
        return 0;
    }

    default int getOutlineColor() {
        return 0;
    }

    default int getOutlineShadowColor() {
        return 0;
    }
}
