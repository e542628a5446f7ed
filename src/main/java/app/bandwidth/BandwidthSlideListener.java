/*
 * Connects a SlideChooseView to BandwidthSettingFragment. The chosen option index goes to
 * applySpeedLevel on the held fragment, and touch end is handled by SlideCallbackHelper.
 */
package app.bandwidth;

import com.lanmerex.premium.BandwidthSettingFragment;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class BandwidthSlideListener implements SlideChooseView.Callback {

    public final BandwidthSettingFragment fragment;

    public  BandwidthSlideListener(BandwidthSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }

    @Override
    public final void onOptionSelected(int index) {
        // The index is passed on unchanged, with no range check here.
        BandwidthSettingFragment.applySpeedLevel(this.fragment, index);
    }
}
