package org.telegram.ui.Components;

/**
 * The profile header's "gooey" avatar transition. Only its implementation contract is here: the
 * view is not built yet, and the contract's default answers come from GooeyImplDefaults and
 * GooeyViewDefaults.
 */
public class ProfileGooeyView {

    public interface Impl {
        default void onGooeyProgress(float rubberProgress) {
            GooeyImplDefaults.onGooeyProgress(this, rubberProgress);
        }

        default void onGooeyRadius(float bigRadius) {
            GooeyImplDefaults.onGooeyRadius(this, bigRadius);
        }

        default void onGooeySizeChanged(int w, int h) {
            GooeyImplDefaults.onGooeySizeChanged(this, w, h);
        }

        default void onProgressChanged(float progress) {
            GooeyViewDefaults.onProgressChanged(this, progress);
        }

        default void onSizeChanged(int w, int h) {
            GooeyViewDefaults.onSizeChanged(this, w, h);
        }

        default void onScaleChanged(float scale) {
            GooeyViewDefaults.onScaleChanged(this, scale);
        }
    }
}
