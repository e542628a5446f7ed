/*
 * No-op fallbacks for ProfileGooeyView.Impl: rubber progress, big radius and size changes are all
 * ignored.
 */
package org.telegram.ui.Components;

public abstract class GooeyImplDefaults {
    public static void onGooeyProgress(ProfileGooeyView.Impl receiver, float rubberProgress) {
    }

    public static void onGooeyRadius(ProfileGooeyView.Impl receiver, float bigRadius) {
    }

    public static void onGooeySizeChanged(ProfileGooeyView.Impl receiver, int w, int h) {
    }
}
