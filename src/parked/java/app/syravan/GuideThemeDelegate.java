/*
 * Adapts theme-description callbacks to a PPBotGuideFragment. When colors are set, the fragment's
 * static updateColors runs with the held fragment.
 */
package app.syravan;

import com.lanmerex.pp.PPBotGuideFragment;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class GuideThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate{
    /**
     * Fixed at construction; recolored on each didSetColor call.
     */
    public final PPBotGuideFragment fragment;

    public GuideThemeDelegate(PPBotGuideFragment pPBotGuideFragment){
        this.fragment=pPBotGuideFragment;
    }

    @Override
    public final void didSetColor(){
        PPBotGuideFragment.updateColors(this.fragment);
    }

    // Delegates to the delegate's shared default handling.
    @Override
    public void onAnimationProgress(float f){
        ThemeDescriptionDefaults.onAnimationProgress(this,f);
    }
}
