/*
 * Supplies static no-op defaults for the progress, size and scale callbacks of
 * ProfileGooeyView.Impl; each ignores its arguments.
 */
package org.telegram.ui.Components;

public abstract class GooeyViewDefaults {
    public static void onProgressChanged(ProfileGooeyView.Impl impl, float progress) {
    }

    public static void onSizeChanged(ProfileGooeyView.Impl impl, int w, int h) {
    }

    public static void onScaleChanged(ProfileGooeyView.Impl impl, float scale) {
    }
}
