/*
 * Refreshes a PollVotesAlert when the theme changes. didSetColor calls the alert's static
 * updateThemeColors. Animation progress goes to ThemeDescriptionDefaults with this delegate as
 * receiver rather than to the alert.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class PollVotesThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final PollVotesAlert alert;

    public PollVotesThemeDelegate(PollVotesAlert alert) {
        this.alert = alert;
    }

    @Override
    public final void didSetColor() {
        PollVotesAlert.updateThemeColors(alert);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
