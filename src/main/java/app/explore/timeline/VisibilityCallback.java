/*
 * Single-method hook through which a component is told to show or hide.
 */
package app.explore.timeline;

public interface VisibilityCallback {
    void setVisible(boolean visible);
}
