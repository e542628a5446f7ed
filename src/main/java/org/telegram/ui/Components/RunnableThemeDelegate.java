/*
 * Adapts a Runnable to the theme-description delegate interface. Every color update runs the
 * stored runnable. Animation progress goes to ThemeDescriptionDefaults with this delegate as the
 * source.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class RunnableThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final Runnable runnable;

    public RunnableThemeDelegate(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void didSetColor() {
        runnable.run();
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
