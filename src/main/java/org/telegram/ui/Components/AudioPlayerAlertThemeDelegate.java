/*
 * Sends a theme colour change for one AudioPlayerAlert to AudioPlayerAlert.onThemeColorsChanged.
 * Animation progress goes to ThemeDescriptionDefaults.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class AudioPlayerAlertThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final AudioPlayerAlert alert;

    public AudioPlayerAlertThemeDelegate(AudioPlayerAlert audioPlayerAlert) {
        this.alert = audioPlayerAlert;
    }

    @Override
    public final void didSetColor() {
        AudioPlayerAlert.onThemeColorsChanged(this.alert);
    }

    @Override
    public void onAnimationProgress(float progress) {
        // Theme animation progress steps are handled by the shared default, not by the alert.
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
