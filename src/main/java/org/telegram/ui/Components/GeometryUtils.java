/*
 * Static helpers over a SiblingRecyclerPagerLayout.Geometry and its layout. As written, every
 * getter returns zero and every setter leaves its arguments untouched, so callers always receive
 * position 0, offset 0 and index 0.
 */
package org.telegram.ui.Components;

public abstract class GeometryUtils {

    public static int getGeometryPosition(SiblingRecyclerPagerLayout.Geometry geometry, SiblingRecyclerPagerLayout layout) {
        return 0;
    }

    public static float getGeometryOffset(SiblingRecyclerPagerLayout.Geometry geometry, SiblingRecyclerPagerLayout layout) {
        return 0.0F;
    }

    public static void setGeometryOffset(SiblingRecyclerPagerLayout.Geometry geometry, float offset) {
    }

    public static int getGeometryIndex(SiblingRecyclerPagerLayout.Geometry geometry, SiblingRecyclerPagerLayout view) {
        return 0;
    }

    public static void setGeometryEnabled(SiblingRecyclerPagerLayout.Geometry geometry, boolean enabled) {
    }

}
