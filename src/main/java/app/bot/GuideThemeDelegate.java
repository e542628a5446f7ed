/*
 * Relays theme changes to PPBotGuideFragment. Each colour update calls refreshTheme on the held
 * fragment, while animation progress goes to the shared ThemeDescriptionDefaults.
 */
package app.bot;

import com.lanmerex.pp.PPBotGuideFragment;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class GuideThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    /**
     * Set once at construction. It is the only fragment this delegate ever refreshes.
     */
    public final PPBotGuideFragment fragment;

    public  GuideThemeDelegate(PPBotGuideFragment pPBotGuideFragment) {
        this.fragment = pPBotGuideFragment;
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public final void didSetColor() {
        PPBotGuideFragment.refreshTheme(this.fragment);
    }
}
