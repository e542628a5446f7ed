/*
 * Converts the card's model-space face, 2 × HALF_WIDTH wide and TOP − BOTTOM = 1.212122 tall, into
 * pixels. The 0.15-unit corner radius is scaled separately on each axis, so setFacePath rebuilds
 * path as a rounded rectangle that matches the model outline.
 */
package org.telegram.ui.Wallet;

import android.graphics.Path;

final class WalletCardGeometry {
    static final float TOP = 0.618561f;
    static final float BOTTOM = -0.593561f;
    static final float HALF_WIDTH = 1f;
    static final float HALF_THICKNESS = 0.0125f;
    private static final float CORNER_RADIUS = 0.15f;

    public WalletCardGeometry() {
    }

    public static float radiusX(float width) {
        return width * CORNER_RADIUS / 2f;
    }

    public static float radiusY(float height) {
        return height * CORNER_RADIUS / 1.212122f;
    }

    public static void setFacePath(Path path, float width, float height) {
        path.rewind();
        path.addRoundRect(0f, 0f, width, height, radiusX(width), radiusY(height), Path.Direction.CW);
    }
}
