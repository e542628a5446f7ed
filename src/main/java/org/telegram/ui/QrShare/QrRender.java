/*
 * The few render-node and render-effect calls of the QR screens, each guarded by the API level
 * that has it, so callers on older systems simply get the plain drawing path.
 */
package org.telegram.ui.QrShare;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.RenderNode;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

public final class QrRender {

    private QrRender() {}

    /** Render nodes (API 29) exist: the baked glass rims can be drawn. */
    public static boolean hasNodes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Render effects such as blur (API 31) exist. */
    public static boolean hasEffects() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** The node (a RenderNode passed as Object) has something recorded to draw. */
    public static boolean hasDisplayList(Object node) {
        return hasNodes() && node instanceof RenderNode && ((RenderNode) node).hasDisplayList();
    }

    public static void setAlpha(Object node, float alpha) {
        if (hasNodes() && node instanceof RenderNode) ((RenderNode) node).setAlpha(alpha);
    }

    /** Draws the node; only a hardware canvas can draw render nodes. */
    public static void draw(Canvas canvas, Object node) {
        if (hasNodes() && node instanceof RenderNode && canvas.isHardwareAccelerated()) canvas.drawRenderNode((RenderNode) node);
    }

    /** Removes the path's inside from the canvas clip. */
    public static void clipOut(Canvas canvas, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) canvas.clipOutPath(path);
        else canvas.clipPath(path, Region.Op.DIFFERENCE);
    }

    /** The radius of the display's rounded top-left corner as the window reports it (API 31), else 0. */
    public static float screenCornerRadius(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || view == null) return 0;
        WindowInsets insets = view.getRootWindowInsets();
        if (insets == null) return 0;
        RoundedCorner corner = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
        return corner != null ? corner.getRadius() : 0;
    }
}
