/*
 * Relays theme colour changes to PremiumPreviewFragment. didSetColor calls
 * PremiumPreviewFragment.onThemeColorSet with the fragment stored at construction. Animation
 * progress goes instead, with this delegate, to ThemeDescriptionDefaults, which never receives the
 * fragment.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class PremiumPreviewThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final PremiumPreviewFragment fragment;

    public PremiumPreviewThemeDelegate(PremiumPreviewFragment premiumPreviewFragment) {
        this.fragment = premiumPreviewFragment;
    }

    @Override
    public final void didSetColor() {
        PremiumPreviewFragment.onThemeColorSet(this.fragment);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
